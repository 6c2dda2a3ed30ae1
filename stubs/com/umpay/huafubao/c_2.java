// Stand-in for the Huafubao (umpay phone-bill payment) pay-type constants (not available here).
package com.umpay.huafubao;

public final class c_2 {
    public static final int HFB = 1;
}
