// Stand-in for the desugar runtime's ThrowableExtension under its shrunk name (b = printStackTrace).
package com.google.a.a.a.a.a;

public final class a_2 {

    private a_2() {
    }

    public static void b(Throwable throwable) {
        throwable.printStackTrace();
    }
}
