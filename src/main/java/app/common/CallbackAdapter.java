/*
 * Two unrelated callbacks share this class and its five untyped fields, and each constructor fills
 * them for one of the onResult methods. The first constructor serves the single-file audio
 * confirmation dialog. The second holds a request target, spec, meta, IOException and flag for a
 * RequestDispatcher. The casts in each onResult only hold for the constructor that matches it.
 */
package app.common;

import tasks.ResultCallback;
import dispatch.RequestTarget;
import source.RequestDispatcher;
import source.RequestMeta;
import source.RequestSpec;

import java.io.File;
import java.io.IOException;

public final class CallbackAdapter implements BooleanCallback, ResultCallback {

    /**
     * The meaning of each field depends on the constructor. For example, error holds an
     * AudioListener in the audio case and an IOException in the request case.
     */
    public final Object owner;
    public final Object second;
    public final Object third;
    public final boolean flag;
    public final Object error;

    public CallbackAdapter(AudioGenerationManager manager, String text, File file, boolean flag, AudioListener listener) {
        this.owner = manager;
        this.second = text;
        this.third = file;
        this.flag = flag;
        this.error = listener;
    }

    public CallbackAdapter(RequestTarget target, RequestSpec spec, RequestMeta meta, IOException exception, boolean b) {
        this.owner = target;
        this.second = spec;
        this.third = meta;
        this.error = exception;
        this.flag = b;
    }

    @Override
    public void onResult(boolean dontShowAgain) {
        AudioGenerationManager manager = (AudioGenerationManager) this.owner;
        manager.setWarningDismissed(dontShowAgain);
        String t = (String) this.second;
        File f = (File) this.third;
        AudioListener l = (AudioListener) this.error;
        manager.generateFile(t, f, -1, this.flag, l);
    }

    @Override
    public void onResult(Object result) {
        RequestDispatcher dispatcher = (RequestDispatcher) result;
        RequestTarget target = (RequestTarget) this.owner;
        dispatcher.dispatch(target.baseUrl, target.path,
                (RequestSpec) this.second, (RequestMeta) this.third,
                (IOException) this.error, this.flag);
    }
}
