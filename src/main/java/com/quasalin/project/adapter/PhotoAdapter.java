/*
 * Maps step-log picture items to their imgUrls strings and hands them to ProjectInfoPhotoAdapter,
 * which draws each one as a server thumbnail.
 */
package com.quasalin.project.adapter;

import android.content.Context;

import com.quasalin.project.bean.ProjectStepLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only grid of one step-log entry's pictures, one cell per picture in picList order.
 */
public class PhotoAdapter extends ProjectInfoPhotoAdapter {

    public PhotoAdapter(List<ProjectStepLogBean.ResultValueItem.PicListItem> list, Context context) {
        super(imgUrls(list), context);
    }

    /**
     * Copies the paths in order, so grid position i matches picture item i; an empty list gives an
     * empty grid.
     */
    private static List<String> imgUrls(List<ProjectStepLogBean.ResultValueItem.PicListItem> list) {
        List<String> urls = new ArrayList<>();
        for (ProjectStepLogBean.ResultValueItem.PicListItem item : list) {
            urls.add(item.imgUrls);
        }
        return urls;
    }
}
