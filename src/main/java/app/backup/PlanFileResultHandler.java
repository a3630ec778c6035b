/*
 * Handles activity results for a plan screen in two modes and, as a boolean callback, starts a
 * folder picker. Mode 0 receives a picked import file: .bin files go straight to importPlan, while
 * .zip files first show a tips dialog. Any other mode receives a chosen folder and exports the
 * plan whose id is the fragment's pendingPlanId. Export runs in fixed stages that share one error
 * string: zip the plan's details file into the cache, encrypt that zip into a cache .bin, then
 * copy the .bin into a new document in the folder. A toast then reports either the first failed
 * stage or success.
 */
package app.backup;

import app.callbacks.ActionDispatcher;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.Logger;
import app.plans.MultiRoleHolder;
import androidx.documentfile.provider.DocumentFile;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.garrato.af_pub.R;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

public final class PlanFileResultHandler implements androidx.activity.result.ActivityResultCallback, BooleanCallback {

    /**
     * Selects the branch of onActivityResult: 0 handles an import file pick, and every other value
     * handles a folder pick for export.
     */
    public final int mode;
    /**
     * Fragment whose launcher, host activity, plan manager and pendingPlanId the branches read.
     */
    public final HomeFragmentPlan plan;

    /**
     * Opens the system folder-tree picker through the fragment's createLauncher whatever z is. A
     * true z also stores no_more_storage_write in common_settings; apply() writes it
     * asynchronously.
     */
    @Override
    public final void onResult(boolean z) {
        HomeFragmentPlan fragment = this.plan;
        fragment.createLauncher.launch(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"));
        if (z) {
            SharedPreferences.Editor edit = fragment.hostActivity.getSharedPreferences("common_settings", Context.MODE_PRIVATE).edit();
            edit.putBoolean("no_more_storage_write", true);
            edit.apply();
        }
    }

    public PlanFileResultHandler(HomeFragmentPlan plan, int mode) {
        this.mode = mode;
        this.plan = plan;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.mode) {
            case 0: {
                androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                HomeFragmentPlan fragment = plan;
                fragment.getClass();
                // -1 is Activity.RESULT_OK. A cancelled pick, or a result without data, ends
                // silently here.
                if (result.getResultCode() == -1) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        Uri data = intent.getData();
                        String nameFromUri = AppUtils.getFileNameFromUri(fragment.requireContext(), data);
                        // A null or empty name, or one ending in neither .zip nor .bin, is
                        // rejected with a toast. The suffix check is case sensitive, so a file
                        // named plan.ZIP is rejected.
                        if (TextUtils.isEmpty(nameFromUri) || (!nameFromUri.endsWith(".zip") && !nameFromUri.endsWith(".bin"))) {
                            Toast.makeText(fragment.requireContext(), "选择的文件错误，请检查并重试。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (nameFromUri.endsWith(".zip")) {
                            // A .zip pick does not import yet. The dialog's confirm action is an
                            // ActionDispatcher built with code 26 and the picked Uri.
                            AppUtils.showSimpleDialog(fragment.requireContext(), fragment.requireContext().getResources().getString(R.string.zip_with_bin_import_tips_title), fragment.requireContext().getResources().getString(R.string.zip_with_bin_import_tips_desc), "我知道了", "", new ActionDispatcher(fragment, 26, data), null);
                            return;
                        } else {
                            fragment.importPlan(data);
                            return;
                        }
                    }
                }
                return;
            }
            default: {
                androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                HomeFragmentPlan fragment = plan;
                fragment.getClass();
                // Unlike mode 0, a cancelled or empty folder pick shows a failure toast.
                if (result.getResultCode() != -1 || result.getData() == null) {
                    Toast.makeText(fragment.hostActivity, "目录选择失败，请重新选择。", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri treeUri = result.getData().getData();
                // Flag 3 combines FLAG_GRANT_READ_URI_PERMISSION (1) and
                // FLAG_GRANT_WRITE_URI_PERMISSION (2), so read and write access to the folder is
                // kept persistently.
                fragment.hostActivity.getContentResolver().takePersistableUriPermission(treeUri, 3);
                MultiRoleHolder planManager = fragment.planManager;
                String planId = fragment.pendingPlanId;
                // A null pendingPlanId and an id that matches no plan both end at the generic
                // failure toast below, each with a different log line.
                if (planId != null) {
                    // The manager's secondary field is read as the list of PlanAbstract plans.
                    // Only the first plan whose getId equals planId is exported, and the method
                    // returns after it.
                    Iterator it = ((ArrayList) planManager.secondary).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            Logger.error("PlanManager", "Could not match the give export plan ID.");
                            break;
                        }
                        PlanAbstract planAbstract = (PlanAbstract) it.next();
                        if (planAbstract.getId().equals(planId)) {
                            // Both saves run before the details file is read for the archive.
                            planAbstract.save();
                            planManager.savePlans();
                            Context context = (Context) planManager.primary;
                            // The cache file names are fixed, so each export overwrites the
                            // previous temporary zip and bin, because FileOutputStream truncates
                            // an existing file.
                            File zipFile = new File(context.getCacheDir(), "export_tmp.zip");
                            File detailsFile = planAbstract.getDetailsFile();

                            // Zip the plan details, encrypt the archive, then copy it into the chosen folder.
                            String error = null;
                            try (FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
                                 ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream))) {
                                // A missing details file makes this constructor throw, which lands
                                // in the catch below and skips the later stages.
                                try (FileInputStream fileInputStream = new FileInputStream(detailsFile)) {
                                    // The archive holds a single entry named after the details
                                    // file, with no folder path, filled in 4096-byte chunks until
                                    // read returns -1.
                                    zipOutputStream.putNextEntry(new ZipEntry(detailsFile.getName()));
                                    byte[] buffer = new byte[4096];
                                    while (true) {
                                        int read = fileInputStream.read(buffer);
                                        if (read == -1) {
                                            break;
                                        }
                                        zipOutputStream.write(buffer, 0, read);
                                    }
                                    zipOutputStream.closeEntry();
                                }
                            } catch (Exception e) {
                                Logger.errorWithThrowable("Utils", "Error export file as zip", e);
                                error = "创建压缩文件出现错误";
                            }

                            // Encryption reads the zip only after the outer try has closed the
                            // ZipOutputStream, which writes the archive's central directory.
                            // Reading it earlier would see an incomplete zip.
                            if (TextUtils.isEmpty(error)) {
                                File binFile = new File(context.getCacheDir(), "export_tmp.bin");
                                String absolutePath = zipFile.getAbsolutePath();
                                String binPath = binFile.getAbsolutePath();
                                try {
                                    File inputFile = new File(absolutePath);
                                    if (!inputFile.exists()) {
                                        error = "无效的输入文件文件";
                                    } else {
                                        // The argument 1 equals Cipher.ENCRYPT_MODE.
                                        Cipher cipher = AppUtils.createAesCipher(1);
                                        // Closing the CipherOutputStream at the end of this block
                                        // writes the cipher's final block, so export_tmp.bin is
                                        // complete before the copy stage opens it.
                                        try (FileInputStream fileInputStream = new FileInputStream(inputFile);
                                             FileOutputStream fileOutputStream = new FileOutputStream(binPath);
                                             CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher)) {
                                            byte[] buffer = new byte[4096];
                                            while (true) {
                                                int read = fileInputStream.read(buffer);
                                                if (read == -1) {
                                                    break;
                                                }
                                                cipherOutputStream.write(buffer, 0, read);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.errorWithThrowable("AESFileEncryptor", "Encrypt File Error.", e);
                                    error = "加密文件出现异常";
                                }

                                if (TextUtils.isEmpty(error)) {
                                    // For a plan whose display name is Morning, the new document
                                    // is requested as Morning.bin.
                                    String displayName = planAbstract.getDisplayName() + ".bin";
                                    boolean copied = false;
                                    try {
                                        ContentResolver contentResolver = context.getContentResolver();
                                        // Turns the tree Uri into the document Uri of the picked
                                        // folder itself, which createDocument needs as the parent.
                                        Uri directoryUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
                                        // If the folder is not a directory, nothing is created and
                                        // copied stays false, which gives the copy-failure
                                        // message.
                                        if (DocumentFile.fromSingleUri(context, directoryUri).isDirectory()) {
                                            Uri createdUri = null;
                                            try {
                                                // An exception here is swallowed and leaves
                                                // createdUri null. That also ends with copied false.
                                                createdUri = DocumentsContract.createDocument(context.getContentResolver(), directoryUri, "application/octet-stream", displayName);
                                            } catch (Exception unused) {
                                            }
                                            MultiRoleHolder target = null;
                                            if (createdUri != null) {
                                                // The holder's secondary field is read below as the
                                                // created document's Uri.
                                                target = new MultiRoleHolder(context, 4, createdUri);
                                            }
                                            if (target != null) {
                                                boolean streamOpened;
                                                try (FileInputStream fileInputStream = new FileInputStream(binFile);
                                                     OutputStream openOutputStream = contentResolver.openOutputStream((Uri) target.secondary)) {
                                                    // A null stream from the resolver is logged and
                                                    // counts as a failed copy. An exception while
                                                    // copying skips the assignment to copied and is
                                                    // logged by the outer catch.
                                                    streamOpened = openOutputStream != null;
                                                    if (streamOpened) {
                                                        byte[] buffer = new byte[4096];
                                                        while (true) {
                                                            int read = fileInputStream.read(buffer);
                                                            if (read == -1) {
                                                                break;
                                                            }
                                                            openOutputStream.write(buffer, 0, read);
                                                        }
                                                    } else {
                                                        Logger.error("Utils", "Open output Uri stream failed.");
                                                    }
                                                }
                                                copied = streamOpened;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.errorWithThrowable("Utils", "Copy file from cache to Uri failed", e);
                                    }
                                    if (!copied) {
                                        error = "拷贝文件至指定位置失败";
                                    }
                                }
                            }
                            // Success is reported only when no stage set error.
                            String message = error == null || error.isEmpty() ? "方案导出成功" : error;
                            Toast.makeText(fragment.hostActivity, message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    planManager.getClass();
                    Logger.error("PlanManager", "Invalid export plan ID.");
                }
                // Reached when pendingPlanId is null or no plan matched it.
                Toast.makeText(fragment.hostActivity, "导出方案失败", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
