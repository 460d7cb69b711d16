package com.ixtatec.assistant;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;

public class BackupViewHolder {

    View itemView;
    RelativeLayout infoLayout;
    RelativeLayout addLayout;
    TextView nameView;
    TextView timeView;
    TextView sizeView;
    ImageView deleteButton;

    public BackupViewHolder(View itemView) {
        this.itemView = itemView;
        nameView = (TextView) itemView.findViewById(R.id.tv_backup_name);
        timeView = (TextView) itemView.findViewById(R.id.tv_backup_time);
        sizeView = (TextView) itemView.findViewById(R.id.tv_backup_size);
        deleteButton = (ImageView) itemView.findViewById(R.id.imgId_backup_delete);
        infoLayout = (RelativeLayout) itemView.findViewById(R.id.layId_backup_file_info);
        addLayout = (RelativeLayout) itemView.findViewById(R.id.layId_add_backup_file);
    }

}
