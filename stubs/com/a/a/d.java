// Stand-in for the runtime-permission helper that no registry serves: the answer callbacks.
package com.a.a;

public interface d {
    /** Every permission asked for is granted. */
    void c(int requestCode);

    /** Android denied a permission. */
    void d(int requestCode);
}
