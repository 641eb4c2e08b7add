// Stand-in for the Baidu radar engine's callback: search result (JSON, error code), upload error, clear error.
package com.baidu.platform.comapi.d;

public interface d {

    void a(String result, int error);

    void a(int error);

    void b(int error);
}
