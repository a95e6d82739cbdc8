package silent.spam.form;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Перенос выбранного значения ListPreference 
 * в окно настроечного раздела с итогом перечисления.
 *
 */
public class SummaryListPreference extends ListPreference {
 
    public SummaryListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    // После выбора значения.
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The summary is updated even when the dialog is cancelled, so it always shows the label
        // of the stored value.
        super.onDialogClosed(positiveResult);
        // Переносим выбранное значение в итог.
        setSummary(getEntry());
    }
    
    /**
     * Sets the summary on load, so the current choice shows before the dialog is ever opened.
     */
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        // Переносим выбранное значение в итог.
        setSummary(getEntry());
    }
}
