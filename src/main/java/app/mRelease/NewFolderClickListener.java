package app.mRelease;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

/**
 * Creates a new folder with the name entered in the dialog.
 */
class NewFolderClickListener implements DialogInterface.OnClickListener {

    /**
     * Edit text field holding the name of the new folder.
     */
    private final EditText folderTextEdit;

    /**
     * Target folder for the new folder.
     */
    private final File targetFile;

    /**
     * Constructor.
     */
    NewFolderClickListener(MenuActionListener owner, EditText folderTextEdit, File targetFile) {
        this.folderTextEdit = folderTextEdit;
        this.targetFile = targetFile;
    }

    /**
     * Creates the new folder inside the target folder.
     *
     * @param dialog - the dialog that was clicked.
     * @param which  - the button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String folderName = folderTextEdit.getText().toString();
        boolean success = false;

        try {
            // The name is appended unchecked. An empty name resolves to the target folder itself,
            // which mkdir does not create again.
            final File palFile = new File(targetFile.getPath() + "/" + folderName);
            // Only a folder made here counts as success; an existing one or an exception fails.
            success = palFile.mkdir();
        }
        catch(Exception ignored) {}

        if (success) {
            BrowserUtils.showErrorToast(BrowserSettings.activity.getString(R.string.t_success_new_folder) + folderName);
            BrowserSettings.tabManager.reloadCurrent();
        }
        else {
            BrowserUtils.showErrorToast(BrowserSettings.activity.getString(R.string.t_fail_new_folder) + folderName);
        }
    }
}
