/*
 * Records from the microphone while drawing a live waveform of the music the host is playing. The
 * button toggles recordValue between 0 and 1. Starting builds a random file name, has the host
 * lower the music, then prepares and starts a MediaRecorder. Stopping restores the volume,
 * releases the recorder and opens a dialog that either renames the file, registers it in the media
 * store and adds a RowItem to the list, or deletes it. On resume the Visualizer is bound to the
 * audio session of the host's MediaPlayer, and on pause it is released. The host activity must
 * implement VisualizerInterface, since onAttach casts it.
 */
package com.alberio.dhol.musicplayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Random;

public class VisualizerFragment extends Fragment {


    interface VisualizerInterface{
        public void updateList(boolean changes);
        public void updateMainFrgmentAdapter(RowItem rowItem);
        public void songAddedUpdateList();
        public void changeMPVolumeWhileRecording(boolean status);
        public MediaPlayer getMediaPlayer();
        public void changeActionBarVisualizer(boolean status);
    }

    VisualizerInterface visualizerInterface;

    Visualizer visualizer;
    MediaPlayer mediaPlayer;
    VisualizerView visualizerView;
    ImageButton startPauseRecording;
    TextView gaana, helpText;
    /**
     * 0 means idle and 1 means recording; the button's click takes the start or stop branch by
     * this value.
     */
    int recordValue = 0;
    /**
     * Full path of the latest recording under its generated name; Discard deletes the file at this
     * path, which Save never changes.
     */
    String AudioSavePathInDevice = null;
    MediaRecorder mediaRecorder ;
    Random random = new Random();
    public static final int RequestPermissionCode = 1;
    /**
     * Static, so its value is shared by every instance; set to true when a recording is saved.
     */
    static boolean recordingNewSong = false;
    String RandomAudioFileName  = "ABCDEFGHIJKLMNOP";
    String name;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_visualizer_fragment, container, false);
        visualizerView = view.findViewById(R.id.visualizer_view);
        gaana = view.findViewById(R.id.gaana);
        gaana.setSelected(true);

        helpText = view.findViewById(R.id.help_text);
        helpText.setSelected(true);

        startPauseRecording = view.findViewById(R.id.pauseRecording);
        startPauseRecording.setImageResource(R.drawable.recording_started);
        startPauseRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordValue == 0) {
                    // Example: a prefix of KBAPD gives the name KBAPDAudioRecording and the file
                    // KBAPDAudioRecording.3gp in external storage; the extension is .3gp whichever
                    // container MediaRecorderReady picks.
                    name = CreateRandomAudioFileName(5) + "AudioRecording";
                    AudioSavePathInDevice =
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name +
                                    ".3gp";
                    Log.d("devlog", "devlog FATAL recording path is :  " + AudioSavePathInDevice);
                    if (visualizerInterface != null) {
                        Log.d("devlog", "devlog media player voice recording started");
                        // The music is turned down before the microphone starts.
                        visualizerInterface.changeMPVolumeWhileRecording(true);
                    }
                    // The recorder is built with the output path already set; prepare must succeed
                    // before start.
                    MediaRecorderReady();
                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        Log.d("devlog", "devlog FATAL recording starts");
                    } catch (Exception  e) {
                        Log.d("devlog", "devlog FATAL recording exception");
                        e.printStackTrace();
                        // Nothing is recorded: the recorder is let go, the music comes back up and
                        // the button stays ready to start.
                        mediaRecorder.release();
                        mediaRecorder = null;
                        if (visualizerInterface != null) {
                            visualizerInterface.changeMPVolumeWhileRecording(false);
                        }
                        Toast.makeText(getActivity(), "Recording failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The icon, help text and recordValue switch only after start has succeeded.
                    startPauseRecording.setImageResource(R.drawable.recording_ended);
                    helpText.setText("Click button to end recording");
                    recordValue = 1;
                    Toast.makeText(getActivity(), "Recording Started",
                            Toast.LENGTH_LONG).show();
                }
                else{
                    Log.d("devlog", "devlog FATAL recording stop entry");

                    // The music volume is restored before the recorder is stopped.
                    if (visualizerInterface != null){
                        Log.d("devlog", "devlog media player voice recoring stopped ");
                        visualizerInterface.changeMPVolumeWhileRecording(false);
                    }
                    try{
                        Log.d("devlog", "devlog FATAL recording stopped");
                        // stop throws when no valid audio was captured, for example on a stop
                        // right after a start; the catch lets release still run.
                        mediaRecorder.stop();
                    }
                    catch (Exception e){
                        Log.d("devlog", "devlog FATAL recording stop exception");
                    }

                    mediaRecorder.release();
                    mediaRecorder = null;
                    startPauseRecording.setImageResource(R.drawable.recording_started);
                    helpText.setText("Click button to start recording");

                    Toast.makeText(getActivity(), "Recording Ended",
                            Toast.LENGTH_SHORT).show();
                    // Back to idle, so the next click starts a new recording.
                    recordValue = 0;

                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                    dialog.setMessage("Enter Name of the Recorded Audio");
                    final EditText editText = new EditText(getActivity());
                    dialog.setView(editText);
                    // The dialog cannot be dismissed, so the user has to pick Save or Discard.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String newName = editText.getText().toString();
                            // An empty name makes Save do nothing: the file keeps its generated
                            // name and is neither added to the media store nor to the list.
                            if (newName != null && !newName.isEmpty()) {
                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                String pathNameToRename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                                File from = new File(pathNameToRename + name + ".3gp");
                                File to = new File(pathNameToRename + newName + ".3gp");
                                // An existing file of that name is never replaced.
                                boolean renamed = !to.exists() && from.renameTo(to);
                                // keep the generated name when the rename fails or the name is taken
                                if (renamed == false) {
                                    newName = name;
                                }
                                Log.d("devlog", "devlog FATAL recording renamed " + renamed);
                                // The DATA path must name the file actually on disk, which is why
                                // newName falls back to the generated name when the rename fails.
                                ContentValues values = new ContentValues(4);
                                values.put(MediaStore.Audio.Media.DATA, pathNameToRename + newName + ".3gp");
                                values.put(MediaStore.Audio.Media.TITLE, newName);
                                values.put(MediaStore.Audio.Media.ALBUM, "My Recordings");
                                values.put(MediaStore.Audio.Media.ARTIST, "I am the Singer");
                                getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                                // Carries the same title, path, album and artist as the media
                                // store row; the remaining arguments are zero or null.
                                RowItem rowItem = new RowItem(newName, null, "I am the Singer", (pathNameToRename + newName + ".3gp"), "My Recordings", 0L, 0L, 0L, null);
                                // Set before the callbacks below run.
                                recordingNewSong = true;
                                if (visualizerInterface != null) {
                                    Log.d("devlog", "devlog added new row item visualizerInterface");
                                    visualizerInterface.updateMainFrgmentAdapter(rowItem);
                                }
                                Log.d("devlog", "devlog FATAL setArrayList insert VisualizerFragment  ");
                                if (visualizerInterface != null) {
                                    Log.d("devlog", "devlog FATAL recording updateList true");
                                    visualizerInterface.updateList(true);
                                }
                            }
                        }
                    });
                    dialog.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.d("devlog", "devlog FATAL recording negative button clicked");
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            // No rename happens on this path, so the generated path still names
                            // the file.
                            File file = new File(AudioSavePathInDevice);
                            if (file != null) {
                                boolean deleted = file.delete();
                                Log.d("devlog", "devlog FATAL recording deleted " + deleted);
                            }
                            if (visualizerInterface != null) {
                                Log.d("devlog", "devlog FATAL recording updateList false");
                                visualizerInterface.updateList(false);
                            }
                        }
                    });
                    dialog.create();
                    dialog.show();
                    // Runs as soon as the dialog is shown, before the user has chosen Save or
                    // Discard.
                    if (visualizerInterface != null){
                        visualizerInterface.songAddedUpdateList();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Creates a fresh recorder for each recording. API 10 and later get AAC in MPEG-4 at 44100 Hz
     * and 96000 bit/s; older versions get AMR-NB in 3GPP at 8000 Hz and 12200 bit/s. The audio
     * source is set before the output format, and the format before the encoder, as MediaRecorder
     * requires. AudioSavePathInDevice must be set before this runs.
     */
    public void MediaRecorderReady(){
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(96000);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        else{
            mediaRecorder.setAudioSamplingRate(8000);
            mediaRecorder.setAudioEncodingBitRate(12200);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }


    /**
     * Returns `length` characters drawn uniformly from the 16-letter pool. For 5 characters that
     * gives 16^5 = 1,048,576 possible prefixes.
     */
    public String CreateRandomAudioFileName(int length){
        // The builder is sized to the requested length.
        StringBuilder stringBuilder = new StringBuilder( length );
        int i = 0 ;
        while(i < length ) {
            stringBuilder.append(RandomAudioFileName.
                    charAt(random.nextInt(RandomAudioFileName.length())));

            i++ ;
        }
        return stringBuilder.toString();
    }

        @Override
        public void onResume() {
            super.onResume();
            if(visualizerInterface != null){
                visualizerInterface.changeActionBarVisualizer(true);
            }
            initAudio();
        }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException if the activity does not implement
        // VisualizerInterface.
        visualizerInterface = (VisualizerInterface) activity;
    }

    /**
     * A recording still running when the fragment goes away is stopped, so the microphone is let
     * go and the music comes back up. Its file stays under the generated name.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                // stop throws when no valid audio was captured; release still runs.
            }
            mediaRecorder.release();
            mediaRecorder = null;
            recordValue = 0;
            if (visualizerInterface != null) {
                visualizerInterface.changeMPVolumeWhileRecording(false);
            }
        }
    }

    @Override
        public void onPause() {
            super.onPause();
        if(visualizerInterface != null){
            visualizerInterface.changeActionBarVisualizer(false);
        }
            clearVisualizer();
        }

        /**
         * Releases the capture engine and drops the player reference; the released object stays in
         * the field until initAudio replaces it.
         */
        public void clearVisualizer() {
            if (visualizer != null) {
                visualizer.release();
            }
            mediaPlayer = null;
        }

        /**
         * Nothing is attached if the host returns no player. The visualizer is created disabled
         * and enabled only here, after its capture size and listener are set.
         */
        public void initAudio(){

            if (visualizerInterface != null){
                mediaPlayer = visualizerInterface.getMediaPlayer();
                if (mediaPlayer != null) {
                    setupVisualizerFxAndUI();
                    visualizer.setEnabled(true);
                }
            }
        }


        private void setupVisualizerFxAndUI() {

            Log.d("devlog:", "devlog setupVisualizerFxAndUI value = " + mediaPlayer.getAudioSessionId());
            // Binding to the player's audio session id makes it capture only that player's output.
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            visualizer.setEnabled(false);
            try {
                // getCaptureSizeRange returns {min, max}, so index 1 asks for the largest size;
                // the size can only be changed while the visualizer is disabled.
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            }
            catch (Exception e){
                Log.d("devlog", "devlog exception thrown by visualizer.setCaptureSize() ");
            }
            // Captures at half the maximum rate with waveform on and FFT off, so only
            // onWaveFormDataCapture receives data; each capture redraws the view and changes its
            // colour.
            visualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                            visualizerView.updateVisualizer(bytes);
                            visualizerView.changeColor();
                        }

                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

                        }
                    }, Visualizer.getMaxCaptureRate() / 2, true, false);
        }

    }
