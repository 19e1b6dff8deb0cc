/*
 * Receives the path picker dialog's confirm, dismiss, cancel and folder-created events.
 */
package unnamed;

public interface PathPickerListener {
	void onConfirmed();
	void onDismissed(boolean confirmed);
	void onCancelled();
	void onFolderCreated();


}
