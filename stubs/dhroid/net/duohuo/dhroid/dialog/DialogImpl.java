// Stand-in for the framework's default dialog implementation (net.duohuo.dhroid.dialog.DialogImpl),
// bound to IDialog in the IoC container. It must be creatable with no arguments.
package net.duohuo.dhroid.dialog;

public class DialogImpl implements IDialog {
}
