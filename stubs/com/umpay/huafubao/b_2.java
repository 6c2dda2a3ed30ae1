// Stand-in for the Huafubao (umpay phone-bill payment) result listener (not available here).
package com.umpay.huafubao;

public interface b_2 {
    boolean a(int resultCode, String resultDesc);
}
