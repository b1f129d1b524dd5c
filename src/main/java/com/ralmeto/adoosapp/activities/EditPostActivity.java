/*
 * Hosts a PostAdStage1Fragment in the edit frame for changing an existing post and hands back
 * presses to it.
 */
package com.ralmeto.adoosapp.activities;

import android.os.Bundle;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.PostAdStage1Fragment;

public class EditPostActivity extends TrackedActivity {


    private PostAdStage1Fragment stage1Fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post2);

        stage1Fragment = new PostAdStage1Fragment();
        Bundle args = new Bundle();
        args.putSerializable("itemForEdition", getIntent().getSerializableExtra("itemForEdition"));

        getSupportFragmentManager().beginTransaction().replace(R.id.edit_post_frame, stage1Fragment).commit();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity closes only if the fragment itself
        // does so.
        if (stage1Fragment != null) stage1Fragment.onBackPressed();
    }
}
