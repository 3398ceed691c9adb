// Stand-in for the runtime-permission helper that no registry serves: the explanation callbacks.
package com.a.a;

public interface e {
    /** Android says to show why the permission is needed; request.a() asks again. */
    void a(f request, int requestCode);

    /** The user chose not to be asked again; request.b() opens this app's settings screen. */
    void b(f request, int requestCode);
}
