// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.message.ImageMessage;

/** Takes a picture with the camera and sends it. */
public class CameraInputProvider extends InputProvider.ExtendProvider {

    private Uri mUri;

    public CameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return "Camera";
    }

    @Override
    public void onPluginClick(ConversationFragment fragment) {
        File dir = fragment.getActivity().getExternalCacheDir();
        mUri = Uri.fromFile(new File(dir != null ? dir : fragment.getActivity().getCacheDir(),
                "camera-" + System.currentTimeMillis() + ".jpg"));
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mUri), 2);
    }

    @Override
    public void onActivityResult(ConversationFragment fragment, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            fragment.sendMessage(ImageMessage.obtain(mUri, mUri));
        }
    }
}
