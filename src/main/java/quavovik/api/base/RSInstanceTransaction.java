/*
 * Base for engines storing the license handle their native init needs.
 */
package quavovik.api.base;

/**
 * Description:初始化类要继承的类
 */
public abstract class RSInstanceTransaction extends RSInstanceBase {
    public long licHandler;//许可证句柄，初始化时传入
}
