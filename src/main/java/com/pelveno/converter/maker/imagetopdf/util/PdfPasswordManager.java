/*
 * Locks and unlocks PDF files with a password typed into a two-field dialog. Locking reads the
 * file into a PdfReader, then about a second later writes an AES-128 copy whose user password is
 * the typed one and whose owner password is a random master key kept in the default shared
 * preferences. It then deletes the original and marks matching bookmark and recent entries as
 * locked. Unlocking first opens the file with the master key and compares the recovered user
 * password with the typed one, and otherwise opens it with the typed password. Each successful
 * path records a history entry and starts LoadingPasswordScreen with the new file's path.
 */
package com.pelveno.converter.maker.imagetopdf.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelveno.converter.maker.imagetopdf.MyActivity.LoadingPasswordScreen;
import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.listener.ActionListener;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.model.Bookmark;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;
import com.pelveno.converter.maker.imagetopdf.database.FileHistoryStore;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfPasswordManager {
    private final Activity activity;
    /**
     * Used here only to turn a derived file path into the final output path.
     */
    private final FileEncryptor encryptor;
    private final SharedPreferences preferences;
    /**
     * Last password confirmed in the dialog, overwritten on every confirm click and read by the
     * lock branch when it calls encryptFile.
     */
    private String password;
    /**
     * Shared by the eye toggles of whichever dialog is open; showPasswordDialog resets both to
     * false so each new dialog starts with masked fields.
     */
    boolean passwordVisible = false;
    boolean confirmPasswordVisible = false;


    public PdfPasswordManager(Activity activity) {
        this.activity = activity;
        this.encryptor = new FileEncryptor(activity);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
        builder.customView(R.layout.custom_dialog, true);
        builder.positiveText(android.R.string.ok);
        builder.negativeText(android.R.string.cancel);
        builder.build();
    }

    /**
     * passFile true locks the file at path, false unlocks it. The confirm field must match
     * the password in both modes.
     */
    private void showPasswordDialog(String path, ActionListener listener, boolean passFile) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_password);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        EditText edtPassword = dialog.findViewById(R.id.edt_password);
        EditText edtConfirmPassword = dialog.findViewById(R.id.edt_confirm_password);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnConfirm = dialog.findViewById(R.id.btn_confirm);
        ImageView passwordEye = dialog.findViewById(R.id.eye_pass);
        ImageView confirmEye = dialog.findViewById(R.id.eye_confirm);
        // Reset per dialog, because the fields outlive a dismissed dialog and would otherwise
        // start a new one in the opposite state to its masked text.
        passwordVisible = false;
        confirmPasswordVisible = false;
        passwordEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    Glide.with(activity)
                            .load(R.drawable.ic_view_pass_on)
                            .into(passwordEye);
                    edtPassword.setTransformationMethod(null);
                } else {
                    Glide.with(activity)
                            .load(R.drawable.ic_view_pass_off)
                            .into(passwordEye);
                    edtPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Changing the transformation method can move the cursor, so it is put back after
                // the last character.
                edtPassword.setSelection(edtPassword.getText().length());

            }
        });
        confirmEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordVisible = !confirmPasswordVisible;
                if (confirmPasswordVisible) {
                    Glide.with(activity)
                            .load(R.drawable.ic_view_pass_on)
                            .into(confirmEye);
                    edtConfirmPassword.setTransformationMethod(null);
                } else {
                    Glide.with(activity)
                            .load(R.drawable.ic_view_pass_off)
                            .into(confirmEye);
                    edtConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                edtConfirmPassword.setSelection(edtConfirmPassword.getText().length());
            }
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            // Kept in the field rather than a local so that encryptFile receives the same value
            // through this.password.
            this.password = edtPassword.getText().toString();
            String confirmPass = edtConfirmPassword.getText().toString();

            // Checks run in order: empty input, then the letters, digits and underscore rule, then
            // the confirm match. The first failure shows a toast and leaves the dialog open.
            if (password.length() > 0) {
                if (!isValidPassword(password)) {
                    Toast.makeText(activity, activity.getString(R.string.Invalid_password), Toast.LENGTH_SHORT).show();
                    return;
                } else if (!confirmPass.equals(password)) {
                    Toast.makeText(activity, activity.getString(R.string.confirm_pass_faild), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Lock mode dismisses before encrypting, so an error appears as a Snackbar on
                    // the activity rather than in the dialog.
                    if (passFile) {
                        dialog.dismiss();
                        try {
                            String encryptPdfPath = encryptFile(path, this.password);
                            // A viewer showing this file is told through a local broadcast to
                            // close before the loading screen opens on the new path.
                            if (FileHelper.isViewerOpen) { // close pdfview
                                Intent closeViewIntent = new Intent("close_view_file");
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(closeViewIntent);
                            }
                            Intent intent = new Intent(activity, LoadingPasswordScreen.class);
                            intent.putExtra("path", encryptPdfPath);
                            intent.putExtra("isLock", true);
                            activity.startActivity(intent);
                            if (listener != null) {
                                listener.onAction();
                            }
                        } catch (IOException | DocumentException e) {
                            e.printStackTrace();
                            AppUtils.getInstance().showSnackbar(activity, R.string.cannot_add_password);
                        }
                        // These reload broadcasts go out whether encryption succeeded or threw.
                        FileHelper.sendLoadAllBroadcast(activity);
                        FileHelper.sendLoadBookmarkBroadcast(activity);
                        FileHelper.sendLoadRecentBroadcast(activity);
                    } else {
                        String[] passwords = {password};
                        // The master key is tried first; because of the short circuit, the
                        // user-password route runs only when that returns false. The Snackbar
                        // appears only when both fail.
                        if (!tryMasterPassword(path, listener, passwords) && !tryUserPassword(path, listener, passwords)) {
                            AppUtils.getInstance().showSnackbar(activity, R.string.Incorrect_password);
                        }
                        FileHelper.sendLoadAllBroadcast(activity);
                        FileHelper.sendLoadBookmarkBroadcast(activity);
                        FileHelper.sendLoadRecentBroadcast(activity);
                        dialog.dismiss();
                    }
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.Input_empty), Toast.LENGTH_SHORT).show();
                return;
            }
        });
        dialog.show();
    }

    private String getMasterPassword() {
        // Created on first use and then reused, so every file locked with this preferences store
        // shares one owner password.
        String masterPassword = preferences.getString("master_password", null);
        if (masterPassword == null || masterPassword.isEmpty()) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes exactly two hex digits, negatives included (byte -1 gives
                // "ff"), so 16 bytes always yield a 32-character key.
                sb.append(String.format("%02x", b));
            }
            masterPassword = sb.toString();
            preferences.edit().putString("master_password", masterPassword).apply();
        }
        return masterPassword;
    }

    private String encryptFile(String path, String password) throws IOException, DocumentException {
        String masterPassword = getMasterPassword();
        // The output name comes from replacing the pdf_ext string with the encrypted_file string
        // in the path, and is then resolved by the encryptor.
        String encryptPath = encryptor.getOutputPath(path.replace(activity.getString(R.string.pdf_ext), activity.getString(R.string.encrypted_file)));

        // The reader is built here from the file's bytes; the file itself is deleted only after
        // the encrypted copy is written.
        PdfReader reader = new PdfReader(Files.readAllBytes(new File(path).toPath()));

        // Bound to the calling thread's Looper, which is the UI thread when called from the
        // confirm click, so the write below runs there about 1000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { // write the encrypted copy, then mark the stored entries as locked
                PdfStamper stamper = null;
                try {
                    // If the output stream or stamper cannot be created, run returns early: the
                    // original file stays and no history entry is added.
                    stamper = new PdfStamper(reader, new FileOutputStream(encryptPath));
                } catch (DocumentException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (stamper == null) {
                    return;
                }
                try {
                    // The typed password becomes the user password and the master key the owner
                    // password. Readers get printing and copying only, under AES-128.
                    stamper.setEncryption(password.getBytes(), masterPassword.getBytes(),
                            PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                try {
                    stamper.close();
                    // The original is deleted only after close has finished writing the encrypted
                    // copy. The stored entries are still looked up by this old path.
                    new File(path).delete();
                    Bookmark bookmark = FileHelper.findBookmarkByPath(path, activity);
                    PdfFile file = FileHelper.findRecentByPath(path, activity);
                    // Only entries whose id is 0 or more are written back.
                    if (bookmark.getId() > -1) {
                        bookmark.setLocked(true);
                        PDFDatabase.getInstance(activity).bookmarkDao().update(bookmark);
                    }
                    if (file.getId() > -1) {
                        file.setLocked(true);
                        PDFDatabase.getInstance(activity).pdfDao().update(file);
                    }
                } catch (DocumentException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs after the close block whether or not that block caught an exception, and
                // records the encrypted path.
                FileHistoryStore fileHistoryStore = new FileHistoryStore(activity);
                fileHistoryStore.addHistory(encryptPath, activity.getString(R.string.encrypted));
            }
        }, 1000);

        // Returned at once, before the delayed write has run, so the loading screen is started
        // with a path whose file may not exist yet.
        return encryptPath;
    }

    /**
     * The pattern also matches an empty string, so emptiness is checked separately by the caller.
     * For example, "abc_12" passes and "ab-c" fails.
     */
    public static Boolean isValidPassword(String pass) {
        String regex = "^[a-z_A-Z0-9]*$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pass);
        return m.matches();
    }

    private boolean tryMasterPassword(String path, ActionListener listener, String[] passwords) {
        try {
            String masterPass = getMasterPassword();
            // Opening with the master key as owner password lets computeUserPassword recover the
            // user password that was set when the file was locked.
            PdfReader reader = new PdfReader(Files.readAllBytes(new File(path).toPath()), masterPass.getBytes());
            byte[] passInBytes = reader.computeUserPassword();
            // A mismatch returns false so that the caller falls back to tryUserPassword. Any
            // DocumentException or IOException above also returns false.
            if (Arrays.equals(passwords[0].getBytes(), passInBytes)) {
                String decryptPath = encryptor.getOutputPath(path.replace(activity.getResources().getString(R.string.pdf_ext), activity.getString(R.string.decrypted_file)));
                try (FileOutputStream out = new FileOutputStream(decryptPath)) {
                    // The stamper is created with no encryption set, so the copy it writes on
                    // close is the unlocked file.
                    PdfStamper stamper = new PdfStamper(reader, out);
                    stamper.close();
                }
                reader.close();
                // The encrypted file is removed here, after the decrypted copy is written.
                new File(path).delete();// delete file encrypted
                Bookmark bookmark = FileHelper.findBookmarkByPath(path, activity);
                PdfFile file = FileHelper.findRecentByPath(path, activity);
                if (bookmark.getId() > -1) {
                    bookmark.setLocked(false);
                    PDFDatabase.getInstance(activity).bookmarkDao().update(bookmark);
                }
                if (file.getId() > -1) {
                    file.setLocked(false);
                    PDFDatabase.getInstance(activity).pdfDao().update(file);
                }
                if (listener != null) {
                    listener.onAction();
                }
                FileHistoryStore fileHistoryStore = new FileHistoryStore(activity);
                fileHistoryStore.addHistory(decryptPath, activity.getString(R.string.decrypted));
                Intent intent = new Intent(activity, LoadingPasswordScreen.class);
                intent.putExtra("path", decryptPath);
                intent.putExtra("isLock", false);
                activity.startActivity(intent);
                return true;
            } else {
                return false;
            }
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean tryUserPassword(String path, ActionListener listener, String[] passwords) {
        try {
            // Opens the file straight from its path with the typed password. Unlike the master
            // route, this path leaves the original file and the locked flags of stored entries
            // unchanged.
            PdfReader reader = new PdfReader(path, passwords[0].getBytes());
            String decryptPath = encryptor.getOutputPath(path.replace(activity.getResources().getString(R.string.pdf_ext), activity.getString(R.string.decrypted_file)));
            try (FileOutputStream out = new FileOutputStream(decryptPath)) {
                PdfStamper stamper = new PdfStamper(reader, out);
                stamper.close();
            }
            reader.close();
            if (listener != null) {
                listener.onAction();
            }

            FileHistoryStore fileHistoryStore = new FileHistoryStore(activity);
            fileHistoryStore.addHistory(decryptPath, activity.getString(R.string.decrypted));
            Intent intent = new Intent(activity, LoadingPasswordScreen.class);
            intent.putExtra("path", decryptPath);
            intent.putExtra("isLock", false);
            activity.startActivity(intent);
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * listener may be null; it is checked before onAction is called.
     */
    public void showUnlockDialog(String path, ActionListener listener) {
        showPasswordDialog(path, listener, false);
    }

    /**
     * Lock mode leads to encryptFile and opens the loading screen with isLock set to true.
     */
    public void showLockDialog(String path, ActionListener listener) {
        showPasswordDialog(path, listener, true);
    }

}
