/*
 * Shows a dialog that names and saves a trimmed piece of audio, then hands the saved entry back to
 * the trimming activity. The constructor builds four type labels and fills the name field with the
 * base name plus the chosen label. updateFileName keeps that default in step with the spinner. On
 * save, the click handler reads the trim bounds and the AudioCutter from the hosting
 * TrimAudioActivity and turns whole seconds into frame indices. On API 29 and later it writes the
 * frames to a cache file and copies that into a new MediaStore entry; on older releases it writes
 * a file under external storage and registers it. The spinner position sets both the media flags
 * and the argument to applyAudioAs, so the label order must stay in step with those checks.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import best.audio.music.player.R;

import com.lanradex.promusicplayer.ui.activitys.TrimAudioActivity;

import app.resources.audio.trim.AudioCutter;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The Context given to the constructor must be a TrimAudioActivity, because the save handler casts
 * it to that type.
 */
public class SaveTrimDialog extends Dialog {

    /**
     * Spinner position that the current default name was built from; updateFileName uses the label
     * at this index to tell whether the user has edited the name.
     */
    public int typeIndex;
    /**
     * Prefix of every generated name; a space and the type label follow it.
     */
    public String baseName;
    public EditText fileNameField;
    public Spinner typeSpinner;
    /**
     * Type labels in spinner order: 0 music, 1 alarm, 2 notification, 3 ringtone. The save
     * handler's flag checks and applyAudioAs both depend on this order.
     */
    public ArrayList<String> types;

    /**
     * Rebuilds the name as baseName, a space and the selected label, then records the selection in
     * typeIndex. With onlyIfUnedited true, it first rebuilds the name for the previous typeIndex
     * and stops if the field no longer matches it exactly. For example, with base "Song" and
     * previous index 3, a field still holding "Song" plus the ringtone label becomes "Song" plus
     * the alarm label when index 1 is chosen. A field the user changed to "My tone" stays as it
     * is.
     */
    public final void updateFileName(boolean onlyIfUnedited) {
        if (onlyIfUnedited) {
            StringBuilder sb = new StringBuilder();
            sb.append(baseName);
            sb.append(" ");
            sb.append(types.get(typeIndex));
            // Keep a name the user typed; only replace the generated default
            if (!sb.toString().contentEquals(fileNameField.getText())) {
                return;
            }
        }
        int selectedItemPosition = typeSpinner.getSelectedItemPosition();
        String type = types.get(selectedItemPosition);
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(baseName);
        nameBuilder.append(" ");
        nameBuilder.append(type);
        fileNameField.setText(nameBuilder.toString());
        // Stored after setText so that the next check compares against the label just written.
        typeIndex = typeSpinner.getSelectedItemPosition();
    }

    /**
     * artistName is captured by the save handler and written as the entry's artist.
     */
    public SaveTrimDialog(final Context context, Resources resources, String baseName, final String artistName) {
        super(context, R.style.style_custom_dialog_save_file);
        setContentView(R.layout.dialog_trimmusic_file_save);
        this.types = new ArrayList<>();
        this.types.add(resources.getString(R.string.type_music));
        this.types.add(resources.getString(R.string.type_alarm));
        this.types.add(resources.getString(R.string.type_notification));
        this.types.add(resources.getString(R.string.type_ringtone));
        this.fileNameField = (EditText) findViewById(R.id.filename);
        this.baseName = baseName;
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.item_spinner, this.types);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        this.typeSpinner = (Spinner) findViewById(R.id.ringtone_type);
        this.typeSpinner.setAdapter(arrayAdapter);
        // Ringtone is preselected, and typeIndex is set to match before the first updateFileName,
        // so later edit checks compare against the ringtone default.
        this.typeSpinner.setSelection(3);
        this.typeIndex = 3;
        // false forces the default name in, since the field starts empty and would never match a
        // generated name.
        updateFileName(false);
        this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Passing true keeps any name the user typed while switching types; a first report
                // of the preset selection finds the ringtone default and rewrites it unchanged.
                SaveTrimDialog.this.updateFileName(true);
            }
        });
        ((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The cast throws ClassCastException if the dialog was created from any other
                // Context.
                TrimAudioActivity trimAudioActivity = (TrimAudioActivity) context;
                String title = SaveTrimDialog.this.fileNameField.getText().toString();
                int selectedItemPosition = SaveTrimDialog.this.typeSpinner.getSelectedItemPosition();
                String artist = artistName;
                // Integer division drops the milliseconds: a 12750 ms start and a 45300 ms end
                // give 12 and 45 seconds.
                long startSec = trimAudioActivity.trimStartMs / 1000;
                long endSec = trimAudioActivity.trimEndMs / 1000;
                double start = (double) startSec;
                AudioCutter audioCutter = trimAudioActivity.audioInfo;
                if (audioCutter != null) {
                    // Frame indices come from the activity's conversion using its shared
                    // AudioCutter, and both bounds use the truncated seconds.
                    int startFrame = trimAudioActivity.secondsToFrame(start, audioCutter);
                    double end = (double) endSec;
                    AudioCutter audioCutter2 = trimAudioActivity.audioInfo;
                    if (audioCutter2 != null) {
                        int endFrame = trimAudioActivity.secondsToFrame(end, audioCutter2);
                        // The length in whole seconds; both inputs are already whole, so 45 - 12
                        // gives 33.
                        int duration = (int) (((double) (endSec - startSec)) + 0.5d);
                        // Stays true unless writeFile returns without throwing; a write exception
                        // is swallowed and only shows up as the error toast.
                        boolean failed = true;
                        if (Build.VERSION.SDK_INT >= 29) {
                            // Write to a cache file first, then copy it into a new MediaStore entry
                            File file = new File(trimAudioActivity.getExternalCacheDir(), "audio_temp.mp3");
                            try {
                                AudioCutter audioCutter3 = trimAudioActivity.audioInfo;
                                if (audioCutter3 != null) {
                                    // Writes endFrame - startFrame frames from startFrame; for
                                    // example, frames 500 to 1750 give a count of 1250.
                                    audioCutter3.writeFile(file, startFrame, endFrame - startFrame);
                                    failed = false;
                                } else {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                            } catch (Exception ignored) {
                            }
                            if (!failed) {
                                // Inserting into the primary external volume creates the row
                                // first; the file contents arrive afterwards through the returned
                                // Uri.
                                Uri contentUri = MediaStore.Audio.Media.getContentUri("external_primary");
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("title", title);
                                contentValues.put("_display_name", title + ".mp3");
                                contentValues.put("artist", artist);
                                contentValues.put("duration", Integer.valueOf(duration));
                                contentValues.put("mime_type", "audio/mp3");
                                contentValues.put("relative_path", "Music/AwsMusicPlayer/");
                                // Exactly one of the four flags is true, chosen by spinner
                                // position in the same order as the types list.
                                contentValues.put("is_ringtone", Boolean.valueOf(selectedItemPosition == 3));
                                contentValues.put("is_alarm", Boolean.valueOf(selectedItemPosition == 1));
                                contentValues.put("is_notification", Boolean.valueOf(selectedItemPosition == 2));
                                contentValues.put("is_music", Boolean.valueOf(selectedItemPosition == 0));
                                // insert can return null; then nothing is copied or applied and no
                                // message is shown.
                                Uri uri = trimAudioActivity.getContentResolver().insert(contentUri, contentValues);
                                if (uri != null) {
                                    try {
                                        // The audio is copied in 1 KB chunks. Each stream goes
                                        // through closeFinally on both the normal and the throwing path,
                                        // with the output stream handled before the input stream.
                                        ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(trimAudioActivity.getContentResolver().openFileDescriptor(uri, "w"));
                                        FileInputStream fileInputStream = new FileInputStream(file);
                                        try {
                                            try {
                                                byte[] buffer = new byte[1024];
                                                int count;
                                                // read returns -1 at end of file. The last chunk can
                                                // be shorter than 1024 bytes, so only count bytes
                                                // are written each time.
                                                while ((count = fileInputStream.read(buffer)) != -1) {
                                                    autoCloseOutputStream.write(buffer, 0, count);
                                                }
                                            } catch (Throwable th) {
                                                CloseableKt.closeFinally((Closeable) autoCloseOutputStream, th);
                                                throw th;
                                            }
                                            // Closing this stream also closes the file descriptor
                                            // it wraps.
                                            CloseableKt.closeFinally((Closeable) autoCloseOutputStream, null);
                                        } catch (Throwable th) {
                                            CloseableKt.closeFinally((Closeable) fileInputStream, th);
                                            throw th;
                                        }
                                        CloseableKt.closeFinally((Closeable) fileInputStream, null);
                                    } catch (Exception e) {
                                        // Any copy failure removes the unfinished entry, says so,
                                        // and clears the Uri so applyAudioAs is not called for it.
                                        trimAudioActivity.getContentResolver().delete(uri, null, null);
                                        Toast.makeText(trimAudioActivity, "Something went wrong!", 0).show();
                                        uri = null;
                                    }
                                }
                                if (uri != null) {
                                    // Reached only when the row exists and the copy finished; the
                                    // spinner position tells the activity which type was chosen.
                                    trimAudioActivity.applyAudioAs(selectedItemPosition, uri);
                                }
                            } else {
                                Toast.makeText(trimAudioActivity, "Something went wrong!", 0).show();
                            }
                        } else {
                            // Write straight into external storage and register the file
                            File outDir = new File(Environment.getExternalStorageDirectory().getPath(), "AwsMusicPlayer/");
                            if (!outDir.isDirectory()) {
                                outDir.mkdir();
                            }
                            StringBuilder sb = new StringBuilder();
                            sb.append(outDir);
                            sb.append("/");
                            sb.append(title);
                            sb.append(".mp3");
                            String outPath = sb.toString();
                            // Append a number until the file name is free
                            int suffix = 1;
                            // For example, if "Clip.mp3" exists, the next tries are "Clip1.mp3"
                            // and then "Clip2.mp3"; the number follows the title with no
                            // separator.
                            while (new File(outPath).exists()) {
                                StringBuilder retrySb = new StringBuilder();
                                retrySb.append(outDir);
                                retrySb.append("/");
                                retrySb.append(title);
                                retrySb.append(suffix);
                                retrySb.append(".mp3");
                                outPath = retrySb.toString();
                                suffix++;
                            }
                            try {
                                AudioCutter audioCutter4 = trimAudioActivity.audioInfo;
                                if (audioCutter4 != null) {
                                    audioCutter4.writeFile(new File(outPath), startFrame, endFrame - startFrame);
                                    failed = false;
                                } else {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                            } catch (Exception ignored) {
                            }
                            if (!failed) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("title", title);
                                // _data links the row to the absolute path of the file already
                                // written, instead of copying bytes through a Uri.
                                contentValues.put("_data", outPath);
                                contentValues.put("mime_type", "audio/mp3");
                                contentValues.put("artist", artist);
                                contentValues.put("duration", Integer.valueOf(duration));
                                // Only is_music is set on this path; the chosen type reaches the
                                // activity solely through applyAudioAs.
                                contentValues.put("is_music", Integer.valueOf(1));
                                Uri uri = trimAudioActivity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                                if (uri != null) {
                                    trimAudioActivity.applyAudioAs(selectedItemPosition, uri);
                                }
                            } else {
                                Toast.makeText(trimAudioActivity, "Something went wrong!", 0).show();
                            }
                        }
                        // Every outcome of either branch reaches this point, including failures
                        // that only showed a toast.
                        SaveTrimDialog.this.dismiss();
                        return;
                    }
                    // Reached only when audioInfo was null; throwNpe raises a
                    // NullPointerException, so the dialog is not dismissed.
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwNpe();
                throw null;
            }
        });
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes the dialog without writing anything.
                SaveTrimDialog.this.dismiss();
            }
        });
    }
}
