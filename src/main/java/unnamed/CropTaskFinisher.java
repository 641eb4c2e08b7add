package unnamed;

import com.melravex.bicycle.view.customView.crop.CropImage;

/**
 * Ends a CropTask: stops it following the activity's lifecycle and closes its progress dialog.
 * Runs on the task's handler after the job, or at once when the activity is destroyed.
 */
public class CropTaskFinisher implements Runnable {
    private final CropImage.CropTask task;

    public CropTaskFinisher(CropImage.CropTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The task is removed from the lifecycle first, so the activity no longer calls back into
        // an ended task.
        CropImage.CropTask.getActivity(task).removeLifecycleListener(task);
        CropImage.CropTask.getDialog(task).dismiss();
    }
}
