// Stand-in for the framework's entry point (net.duohuo.dhroid.Dhroid), written from its one caller:
// the Application calls init(this) once in onCreate. The stand-in keeps no global state, so there
// is nothing to set up.
package net.duohuo.dhroid;

import android.app.Application;

public class Dhroid {

    public static void init(Application app) {
    }
}
