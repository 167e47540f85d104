/*
 * The two answers a platform confirm dialog reports back.
 */
package app.widgets;

/**
 * The answer to a confirm dialog shown by the platform.
 */
public interface ConfirmListener {
    void onConfirm();

    void onCancel();
}
