package quavovik.api.enity;

import java.io.Serializable;

/**
 * Hint shown for an analysed face; carried by OptimizationData.
 */
public class HintMsg implements Serializable {
}
