/*
 * Declares eight public int constants and no methods or state; as compile-time constants, their
 * values are copied into any class that reads them.
 */
package androidx.core.provider.dm.ffgighxztztckchedccifix;

public final class Codes {
    public static final int CODE_1 = 1368568715;
    public static final int CODE_2 = -432377080;
    public static final int CODE_3 = -1028166060;
    public static final int CODE_4 = -56613701;
    public static final int CODE_5 = 896942949;
    public static final int CODE_6 = 1239745851;
    public static final int CODE_7 = -642043661;
    public static final int CODE_8 = -473223544;
}
