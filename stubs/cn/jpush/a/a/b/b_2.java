// Stand-in for the JPush SDK's internal logger: takes the message (still hidden) and drops it.
package cn.jpush.a.a.b;

public class b_2 {

    public static void a(String message) {
    }
}
