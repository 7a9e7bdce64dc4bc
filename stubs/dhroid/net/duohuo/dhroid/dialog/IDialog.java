// Stand-in for the framework's dialog interface (net.duohuo.dhroid.dialog.IDialog). The app only
// binds it in the IoC container and calls none of its methods.
package net.duohuo.dhroid.dialog;

public interface IDialog {
}
