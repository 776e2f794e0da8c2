package quavovik.api.base;

/**
 * Description:所有SDK实例的基类
 */
public abstract class RSInstanceBase {
    /**
     * Native handle of this instance. -1 means not initialised; every wrapper checks it before a
     * native call.
     */
    public long handle = -1;

    public abstract void init();

    public abstract void unInit();
}
