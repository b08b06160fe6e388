// Stand-in for the Cast framework's SessionProvider: only a type here, the stand-in makes Cast sessions only.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
