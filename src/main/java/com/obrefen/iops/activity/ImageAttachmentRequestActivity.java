package com.obrefen.iops.activity;

import android.text.TextUtils;

import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.util.TempRemarksSingleton;

/**
 * The image remark of a request (RequestLogActivity) or a task (TaskLogActivity). Same screen as
 * ImageAttachmentActivity; there is no "issue" extra, so the issue list stays hidden. While the
 * request or task is still being created both ids are empty: the remark then only waits in
 * TempRemarksSingleton, and the log screen stores and uploads it, image included, once the
 * server has returned the new id.
 */
public class ImageAttachmentRequestActivity extends ImageAttachmentActivity {

    @Override
    void store(Remarks r) {
        // As the text remarks of these screens: the object id is the request id, or the task id
        // for a task.
        r.setObject_id(!TextUtils.isEmpty(requestId) ? requestId : taskId);

        if (TextUtils.isEmpty(requestId) && TextUtils.isEmpty(taskId)) {
            TempRemarksSingleton.getArray().add(r);
        } else {
            super.store(r);
        }
    }
}
