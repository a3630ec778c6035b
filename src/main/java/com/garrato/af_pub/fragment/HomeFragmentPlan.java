/*
 * Lists the user's plans and lets the user import a plan archive or start creating a new one. The
 * plans come from the shared `MultiRoleHolder` instance; `refreshPlanList` pushes them into
 * `PlanListAdapter` and chooses whether the list, the empty layout or both are shown. `onCreate`
 * registers a broadcast receiver for two plan actions, binds `CoreService` and registers two
 * result launchers, and `onDestroy` unbinds and unregisters on the same host activity.
 * `importPlan` copies the picked `Uri` into the cache, decrypts it first if it is a `.bin` file,
 * parses the first `.json` entry of the zip with Gson and hands the `PlanDetails` to the manager.
 * `onStart` refreshes the list, so changes show whenever the fragment becomes visible again.
 */
package com.garrato.af_pub.fragment;

import app.migration.MigrationStep;

import app.plans.MultiRoleHolder;

import app.callbacks.ItemClickListener;

import app.adapters.PlanListAdapter;

import app.service.CoreServiceReceiver;

import app.backup.PlanFileResultHandler;

import listeners.TipsClickListener;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.CommonBtn;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfoAdapter;

import base.BaseActivity;

import app.common.Logger;
import app.common.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class HomeFragmentPlan extends Fragment implements View.OnClickListener {
    public MultiRoleHolder planManager;
    /**
     * Copied into the adapter once in `onCreateView`; later changes to this field do not reach the
     * adapter unless they are copied again.
     */
    public String selectedId = "";
    public PlanListAdapter planAdapter;
    public BaseActivity hostActivity;
    public ListView planList;
    public ActivityResultLauncher<Intent> importLauncher;
    public ActivityResultLauncher<Intent> createLauncher;

    public String pendingPlanId;
    /**
     * Both objects are final, so the receiver and connection registered in `onCreate` are the same
     * instances released in `onDestroy`.
     */
    public final CoreServiceReceiver planReceiver = new CoreServiceReceiver(1, this);
    public final MigrationStep serviceConnection = new MigrationStep(1, this);
    public LinearLayout emptyLayout;

    /**
     * Success is judged only by `importedPlan` being non-null at the end. That needs the copy, the
     * optional decryption, a `.json` entry and `manager.importPlan` to have all succeeded; any
     * other path ends in the failure toast.
     */
    public final void importPlan(Uri uri) {
        PlanDetails importedPlan = null;

        MultiRoleHolder manager = MultiRoleHolder.getInstance(this.requireContext());
        Context context = (Context) manager.primary;
        String fileName = AppUtils.getFileNameFromUri(context, uri);

        // The suffix starts at the first dot, so `"plan.v2.bin"` yields `".v2.bin"` and a name
        // without a dot yields `""`, giving a temp file named just `import_tmp`.
        int dotIndex = fileName.indexOf('.');
        String suffix = dotIndex >= 0 ? fileName.substring(dotIndex) : "";

        // The temp name is fixed, so each import overwrites the previous copy in the cache
        // directory.
        File tempFile = new File(context.getCacheDir(), "import_tmp" + suffix);
        boolean copySuccess = AppUtils.copyUriToFile(context, uri, tempFile);

        // The label lets a decryption failure leave the whole parsing block with `importedPlan`
        // still null.
        importing:
        if (copySuccess) {
            String filePath = tempFile.getAbsolutePath();
            // .bin 文件是加密的 zip，先解密再读取
            if (filePath.endsWith(".bin")) {
                // For example, `.../cache/import_tmp.bin` becomes `.../cache/import_tmp.zip`,
                // written next to the encrypted copy.
                String decryptedFilePath = filePath.replace(".bin", ".zip");

                try (FileInputStream fis = new FileInputStream(filePath);
                     FileOutputStream fos = new FileOutputStream(decryptedFilePath)) {

                    Cipher cipher = AppUtils.createAesCipher(Cipher.DECRYPT_MODE);
                    CipherInputStream cis = new CipherInputStream(fis, cipher);

                    // The encrypted stream is decrypted in chunks of up to 8192 bytes into the
                    // `.zip` file.
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = cis.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }

                    cis.close();
                    fos.close();

                    // From here on the zip reader opens the decrypted file instead of the `.bin`
                    // copy.
                    filePath = decryptedFilePath;
                } catch (Exception e) {
                    // Catches failures in opening the files, creating the cipher or reading; the
                    // `break` then skips the zip step.
                    Logger.errorWithThrowable("AESFileEncryptor", "Decrypt File Error.", e);
                    break importing;
                }
            }

            try {
                PlanDetails planDetails = null;
                try (FileInputStream fis = new FileInputStream(filePath)) {
                    ZipInputStream zipInputStream = new ZipInputStream(fis);
                    ZipEntry zipEntry;
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        // Only the first non-directory entry whose name ends in `.json` is parsed;
                        // later entries are ignored.
                        if (!zipEntry.isDirectory() && zipEntry.getName().endsWith(".json")) {
                            String planJson = MultiRoleHolder.readStreamToString(zipInputStream);
                            zipInputStream.close();
                            // Registers the same `PlanScriptsInfoAdapter` that
                            // `PlanAbstract.getDetails` uses, so imported JSON is read the same
                            // way as stored plan files.
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter())
                                    .create();

                            planDetails = gson.fromJson(planJson, PlanDetails.class);

                            manager.importPlan(planDetails);
                            break;
                        }
                    }
                }
                // Stays null when the zip holds no `.json` entry, which leads to the failure
                // toast.
                importedPlan = planDetails;
            } catch (Exception e) {
                Logger.errorWithThrowable("PlanManager", "Failed to import new Plan:", e);
            }
        }

        if (importedPlan == null) {
            Toast.makeText(this.requireContext(), "方案导入失败，请检查文件并尝试重新导入。", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.requireContext(), "方案导入成功", Toast.LENGTH_SHORT).show();
            refreshPlanList();
        }
    }

    /**
     * Replaces the adapter's data with the manager's current array and then sets visibility. A
     * null or empty array shows only the empty layout. A single plan flagged preset shows the list
     * together with the empty layout, which keeps the register container reachable. Any other case
     * shows only the list. `getDetails` may read the plan file from disk the first time it is
     * called.
     */
    public final void refreshPlanList() {
        PlanAbstract[] planArray = planManager.getPlanArray();
        planAdapter.plans = planArray;
        planAdapter.notifyDataSetChanged();

        if (planArray == null || planArray.length == 0) {
            planList.setVisibility(ListView.GONE);
            emptyLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            planList.setVisibility(ListView.VISIBLE);
            if (planArray.length == 1 && planArray[0].getDetails().isPreset()) {
                emptyLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                emptyLayout.setVisibility(LinearLayout.GONE);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field so `onDestroy` unbinds and unregisters on the same context used here.
        hostActivity = (BaseActivity) requireActivity();
        IntentFilter intentFilter = new IntentFilter("com.garrato.af_pub.plan_activated");
        intentFilter.addAction("com.garrato.af_pub.plan_stopped");
        // From API 33 the receiver is registered with `RECEIVER_NOT_EXPORTED`, so only broadcasts
        // from within this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hostActivity.registerReceiver(planReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            hostActivity.registerReceiver(planReceiver, intentFilter);
        }
        Intent bindIntent = new Intent(hostActivity, CoreService.class);
        // `BIND_AUTO_CREATE` starts `CoreService` if it is not already running while this binding
        // exists.
        hostActivity.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The launchers are registered during creation, so they already exist by the time
        // `onClick` launches them.
        importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new PlanFileResultHandler(this, 0));
        createLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new PlanFileResultHandler(this, 1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View planView = inflater.inflate(R.layout.fragment_home_function_plan,
                root, false);

        // Assigned here, before `onStart` calls `refreshPlanList`, which reads it.
        planManager = MultiRoleHolder.getInstance(this.requireContext());

        planList = planView.findViewById(R.id.plan_list);
        LinearLayout layoutEmpty = (LinearLayout) planView.findViewById(R.id.layout_empty);
        emptyLayout = layoutEmpty;

        // 设置注册按钮
        layoutEmpty.findViewById(R.id.home_plan_register_container)
                .setOnClickListener(new TipsClickListener(10, this));

        // Starts with an empty array; the real plans arrive on the first `refreshPlanList` call in
        // `onStart`.
        planAdapter = new PlanListAdapter(this.requireContext(), new PlanAbstract[0], this);
        planAdapter.selectedId = selectedId;
        planAdapter.notifyDataSetChanged();
        planList.setAdapter(planAdapter);

        planList.setOnItemClickListener(new ItemClickListener(1, this));

        // 初始化按钮
        CommonBtn importBtn = (CommonBtn) planView.findViewById(R.id.home_plan_import_plan);
        CommonBtn createBtn = (CommonBtn) planView.findViewById(R.id.home_plan_create_plan);

        importBtn.setOnClickListener(this);
        createBtn.setOnClickListener(this);

        return planView;
    }

    /**
     * Pairs with `onCreate`, not with `onDestroyView`, so the binding and receiver outlive a
     * destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        hostActivity.unbindService(serviceConnection);
        hostActivity.unregisterReceiver(planReceiver);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.home_plan_import_plan) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            String[] mimeTypes = {
                    "application/zip",
                    "application/x-zip-compressed",
                    "application/x-compressed",
                    "application/octet-stream"
            };
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            // The picked document is delivered to the `PlanFileResultHandler` registered with this
            // launcher in `onCreate`.
            importLauncher.launch(intent);
            Logger.debug("HomeFragmentPlan", "点击了导入");
        } else if (viewId == R.id.home_plan_create_plan) {
            Logger.debug("HomeFragmentPlan", "点击了新建");

            Intent intent = new Intent(this.requireContext(), BaseInfoActivity.class);
            // `BaseInfoActivity` receives `pageType` set to `"create"`; when it finishes,
            // `onStart` reloads the list.
            intent.putExtra("pageType", "create");
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {// startActivity刷新
        super.onStart();
        refreshPlanList();
    }
}
