package com.quasalin.project.adapter;

import android.content.Context;

import java.util.List;

/**
 * The contract-picture grid of ProjectInfoActivity; the same read-only grid as
 * ProjectInfoPhotoAdapter.
 */
public class ProjectInfoPhotoAdapter2 extends ProjectInfoPhotoAdapter {

    public ProjectInfoPhotoAdapter2(List<String> list, Context context) {
        super(list, context);
    }
}
