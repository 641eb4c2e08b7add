package unnamed;

import com.melravex.bicycle.view.customView.goal.MySlider;

/** Sets a slider's value again once it has been laid out (posted by MySlider.setValue). */
public class SetValueTask implements Runnable {
    private final MySlider slider;
    private final int value;

    public SetValueTask(MySlider slider, int value) {
        this.slider = slider;
        this.value = value;
    }

    @Override
    public void run() {
        // Runs after layout, when the slider's size is known, with the value saved when the task
        // was posted.
        slider.setValue(value);
    }
}
