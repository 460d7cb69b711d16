package com.ixtatec.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.widgets.DisScrollListView;
import com.ixtatec.assistant.widgets.LoadingDialogUtils;
import com.ixtatec.assistant.widgets.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BackupManager {

    private static BackupManager instance;

    private boolean expanded = false;
    private DisScrollListView listView;
    private TextView nameView;
    private BackupAdapter adapter;
    private FrameLayout container;
    private List<File> backupFiles = new ArrayList<File>();
    private String currentGame;
    private Dialog restoreDialog;

    private BackupManager() {
        currentGame = AppUtils.getSelectGamePkgName();
    }

    public static BackupManager getInstance() {
        if (instance == null) {
            synchronized (BackupManager.class) {
                if (instance == null) {
                    instance = new BackupManager();
                }
            }
        }
        return instance;
    }

    /**
     * 得到存档的文件目录
     */
    public static File getBackupFile(String pkgName, String backupName) {
        File file = new File(Environment.getExternalStorageDirectory(), "sandbox");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, pkgName);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, backupName);
        return file;
    }


    /**
     * 做备份
     */
    private void doBackup(final Context context, final File backupFile, final String gamePkg) {
        // 显示loading dialog
        final Dialog loading = LoadingDialogUtils.showLoadingDialog(context);
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean backupSucess = false;
                try {
                    backupSucess = BackupUtils.backup(context, backupFile, backupFile.getParentFile().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!backupSucess) {
                    FileUtils2.deleteRecursively(backupFile);
                }
                ToastUtils.show(context.getString(backupSucess ? R.string.sandbox_str_backup_sucess : R.string.sandbox_str_backup_fail));

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LoadingDialogUtils.dismissDialog(loading);
                        if (adapter != null) {
                            List<File> backupFiles = BackupUtils.listSubDirs(Environment.getExternalStorageDirectory() + File.separator + "sandbox" + File.separator + gamePkg);
                            BackupManager.this.backupFiles.clear();
                            if (backupFiles != null) {
                                BackupManager.this.backupFiles.addAll(backupFiles);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    public void attach(FrameLayout container, boolean useBackUp) {
        this.container = container;
        if (useBackUp) {
            View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.backup_layout, null);
            nameView = (TextView) layout.findViewById(R.id.txtId_backup_name);
            listView = (DisScrollListView) layout.findViewById(R.id.listview_backup);

            View itemLayout = layout.findViewById(R.id.layId_item);
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    expanded = !expanded;
                    listView.setVisibility(expanded ? View.VISIBLE : View.GONE);
                }
            });
            String name = AppUtils.getBackupName(currentGame);
            nameView.setText(TextUtils.isEmpty(name) ? "无" : name);
            listView.setVisibility(expanded ? View.VISIBLE : View.GONE);

            adapter = new BackupAdapter();
            listView.setAdapter(adapter);

            container.addView(layout);
        }
    }

    /**
     * 重新刷新备份列表
     *
     * @param clearPre 是否清空已选中的存档
     */
    public void refresh(boolean clearPre) {
        if (clearPre) {
            this.expanded = false;
            listView.setVisibility(View.GONE);
            currentGame = AppUtils.getSelectGamePkgName();
            String name = AppUtils.getBackupName(currentGame);
            nameView.setText(TextUtils.isEmpty(name) ? "无" : name);

            List<File> backupFiles = BackupUtils.listSubDirs(Environment.getExternalStorageDirectory() + File.separator + "sandbox" + File.separator + currentGame);
            this.backupFiles.clear();
            if (backupFiles != null) {
                this.backupFiles.addAll(backupFiles);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private class BackupAdapter extends BaseAdapter {

        public File getFile(int i) {
            return backupFiles.get(i);
        }

        // Fixed number of slots; slots without a backup show the "add" row
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int i) {
            return getFile(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            return position < backupFiles.size() ? 1 : 0;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup viewGroup) {
            BackupViewHolder viewHolder = null;
            if (itemView == null) {
                itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.game_item_backup_history, null);
                viewHolder = new BackupViewHolder(itemView);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (BackupViewHolder) itemView.getTag();
            }
            switch (getItemViewType(position)) {
                case 0:
                    viewHolder.addLayout.setVisibility(View.VISIBLE);
                    viewHolder.infoLayout.setVisibility(View.GONE);
                    viewHolder.itemView.setOnClickListener(new NewBackupListener());
                    break;
                case 1:
                    viewHolder.addLayout.setVisibility(View.GONE);
                    viewHolder.infoLayout.setVisibility(View.VISIBLE);
                    File backupFile = backupFiles.get(position);
                    long size = 0;
                    File[] subFiles = backupFile.listFiles();
                    if (subFiles != null) {
                        for (File subFile : subFiles) {
                            if (subFile.isFile()) {
                                size += subFile.length();
                            }
                        }
                    }
                    viewHolder.sizeView.setText(container.getContext().getString(R.string.backup_str_file_size, Formatter.formatFileSize(container.getContext(), size)));
                    if (backupFile.isFile()) {
                        viewHolder.nameView.setText(backupFile.getName().substring(0, backupFile.getName().lastIndexOf(".")));
                    } else {
                        viewHolder.nameView.setText(backupFile.getName());
                    }
                    viewHolder.timeView.setText(container.getContext().getString(R.string.sandbox_str_backup_file_create_time, (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(backupFile.lastModified())));
                    viewHolder.deleteButton.setOnClickListener(new DeleteBackupListener(backupFile));
                    viewHolder.itemView.setOnClickListener(new RestoreTask(backupFile));
                    break;
                default:
                    break;
            }
            return itemView;
        }

    }

    private class RestoreTask extends AsyncTask<String, Void, Boolean> implements DialogInterface.OnClickListener, View.OnClickListener {

        private File backupFile;

        public RestoreTask(File backupFile) {
            this.backupFile = backupFile;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return backup(params);
        }

        protected Boolean backup(String... params) {
            ApkUtils.prepareRestore(container.getContext(), currentGame);
            return BackupUtils.restore(container.getContext(), backupFile.getAbsolutePath(), currentGame, null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showRestoreResult(result);
        }

        protected void showRestoreResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                AppUtils.setBackupName(currentGame, backupFile.getName());
                nameView.setText(backupFile.getName());
            }
            ToastUtils.show(container.getContext().getString(result ? R.string.sandbox_str_restore_sucess : R.string.sandbox_str_restore_fail));
            LoadingDialogUtils.dismissDialog(restoreDialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            restoreDialog = LoadingDialogUtils.showLoadingDialog(container.getContext());
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    new RestoreTask(backupFile).execute();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            if(!ApkUtils.isGameDownloaded(currentGame)){
                ToastUtils.show("请先下载游戏");
                return;
            }
            if (backupFile.exists() && backupFile.listFiles() != null && backupFile.listFiles().length != 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(container.getContext())
                        .setTitle(container.getContext().getString(R.string.sandbox_str_make_sure_restore_file, backupFile.isDirectory() ? backupFile.getName() : backupFile.getName().substring(0, backupFile.getName().lastIndexOf("."))))
                        .setPositiveButton(R.string.App_submit, this)
                        .setNegativeButton(R.string.App_cancel, this).create();
                alertDialog.show();
            } else {
                ToastUtils.show(R.string.backup_str_not_found_file);
            }
        }
    }

    private class DeleteBackupListener implements DialogInterface.OnClickListener, View.OnClickListener {
        private File backupFile;

        public DeleteBackupListener(File backupFile) {
            this.backupFile = backupFile;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (TextUtils.equals(backupFile.getName(), nameView.getText())) {
                        nameView.setText("无");
                        AppUtils.setBackupName(currentGame, null);
                    }
                    backupFiles.remove(backupFile);
                    FileUtils2.deleteRecursively(backupFile);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
                    .setTitle("确定删除此存档？")
                    .setNegativeButton(android.R.string.cancel, this)
                    .setPositiveButton(android.R.string.ok, this).create();
            alertDialog.show();
        }
    }

    private class NewBackupListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if(!ApkUtils.isGameDownloaded(currentGame)){
                ToastUtils.show("请先下载游戏");
                return;
            }
            if (AppUtils.isFirstLauncher(currentGame)) {
                ToastUtils.show(R.string.MainStartFragment_str_init_game);
                return;
            }
            View dialogLayout = LayoutInflater.from(container.getContext()).inflate(R.layout.game_dialog_backup_game_data, null);
            final AlertDialog dialog = new AlertDialog.Builder(container.getContext()).setView(dialogLayout).create();
            dialog.show();

            final EditText backupDesc = (EditText) dialogLayout.findViewById(R.id.et_backup_desc);
            dialogLayout.findViewById(R.id.tv_cancel_backup).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogLayout.findViewById(R.id.tv_backup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String backupName = backupDesc.getText().toString().trim();
                    if (TextUtils.isEmpty(backupName)) {
                        ToastUtils.show(R.string.sandbox_str_backup_desc_empty);
                        return;
                    } else {
                        if (backupName.length() < 1 || backupName.length() > 16) {
                            ToastUtils.show(R.string.sandbox_str_backup_desc_max_text_count);
                            return;
                        }
                        if (".".equals(backupName) || "..".equals(backupName)
                                || backupName.indexOf('/') >= 0 || backupName.indexOf(File.separatorChar) >= 0) {
                            ToastUtils.show(R.string.sandbox_str_backup_fail);
                            return;
                        }
                    }

                    File backupFile = BackupManager.getBackupFile(currentGame, backupName);
                    if (backupFile.exists()) {
                        ToastUtils.show(container.getContext().getString(R.string.sandbox_str_file_exist));
                    } else {
                        doBackup(container.getContext(), backupFile, currentGame);
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
