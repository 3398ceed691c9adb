// Stand-in for the runtime-permission helper that no registry serves: a pending request.
package com.a.a;

public interface f {
    /** Asks Android for the permissions. */
    void a();

    /** Opens this app's settings screen. */
    void b();
}
