package app.mRelease;

import android.content.DialogInterface;
import android.widget.EditText;

import sui.mRelease.myViews.RowItem;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Creates a rename click listener instance to manage the rename of files and folders.
 */
class RenameClickListener implements DialogInterface.OnClickListener {

    /**
     * File that is to be renamed.
     */
    private final File targetFile;

    /**
     * Row item for renaming.
     */
    private final RowItem item;

    /**
     * Text field that contains the new name.
     */
    private final EditText newNameTextEdit;

    /**
     * Constructor.
     */
    RenameClickListener(MenuActionListener owner, EditText newNameTextEdit, File renameFile, RowItem item) {
        this.newNameTextEdit = newNameTextEdit;
        this.targetFile = renameFile;
        this.item = item;
    }

    /**
     * Attempts to rename the desired file.
     *
     * @param dialog - the dialog that was clicked.
     * @param which  - the button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String newName = newNameTextEdit.getText().toString();
        final String newFilePath = targetFile.getName();

        // Keeping the same name does nothing and shows no toast.
        if (!newFilePath.equals(newName)) {
            boolean success = false;
            String parentPath = targetFile.getParent();
            String oldPath = targetFile.getAbsolutePath();

            try {
                final String path = targetFile.getPath();
                final File renamed = new File(parentPath + "/" + newName);
                // The new path is built from the parent and the typed name, so a name that
                // contains "/" points into a subfolder.
                success = targetFile.renameTo(renamed);

                // Only a file that was renamed moves the copied path along.
                if (success) MainViews.updateFilePath(path, renamed.getPath());
            } catch (Exception ignored) {}

            // Only a successful rename changes the page. If the current page lists the renamed
            // path itself, the listing of the new path is loaded. Otherwise the view is refreshed.
            if (success) {
                if (BrowserSettings.tabManager.getCurrentWebView() != null) {
                    final String content = BrowserSettings.tabManager.getCurrentWebView().getUrl();
                    final String decodedPath = URLDecoder.decode(StartPageBuilder.parseParams(content));

                    if (decodedPath.equals(item.hint)) {
                        BrowserSettings.tabManager.loadUrlInTab(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(parentPath + "/" + newName)));
                    } else {
                        BrowserSettings.tabManager.reloadCurrent();
                    }
                }
            }
            else {
                BrowserUtils.showErrorToast(BrowserSettings.activity.getString(R.string.t_fail_rename) + " " + targetFile.getName());
            }
        }
    }
}
