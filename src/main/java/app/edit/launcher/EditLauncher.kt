/*
 * Static entry points that start the editor, the media picker and the draft editors. Every picker
 * method reports the "create" event before starting SelectMediaActivity. openDraft sends a stored
 * draft to one of three editors, chosen by the draft's type and concrete class, and returns
 * whether a launch happened.
 */
package app.edit.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cylerix.api.SdkEntry
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.exception.InvalidArgumentException
import com.cylerix.draft.data.IShortVideoInfo
import com.cylerix.draft.data.ShortBatchImp
import com.cylerix.draft.data.ShortTemplateImp
import com.cylerix.edit.EditActivity
import com.cylerix.edit.batch.BatchEditActivity
import com.cylerix.function.template.edit.TemplateEditActivity
import com.cylerix.media.SelectMediaActivity
import app.ads.AdManager

class EditLauncher {
    companion object {
        /**
         * requestCode is sent only as the "action_source" extra and the launch uses startActivity,
         * so no result comes back to the caller.
         */
        fun openEditor(context: Activity, requestCode: Int) {
            val intent = Intent().apply {
                setClass(context, EditActivity::class.java)
                putExtra("action_source", requestCode)
            }
            context.startActivity(intent)
        }

        fun openSelectMedia(context: Activity) {
            AgentEvent.report("create")
            // Uses the same fixed values as openSelectMediaWithSource; the two differ only in the
            // first int argument.
            SelectMediaActivity.startFromActivity(context, 0, 601, false, -1)
        }

        fun openSelectMediaWithLimits(context: Activity, selectLimit: Int, minDur: Int, limitDuration: Boolean, requestCode: Int) {
            AgentEvent.report("create")
            SelectMediaActivity.startFromActivity(context, selectLimit, minDur, limitDuration, requestCode)
        }

        fun openSelectMediaWithSource(context: Activity, actionSource: Int) {
            AgentEvent.report("create")
            SelectMediaActivity.startFromActivity(context, actionSource, 601, false, -1)
        }

        @Throws(InvalidArgumentException::class)
        fun openDraft(context: Context, short: IShortVideoInfo?, requestCode: Int): Boolean {
            // Returns false without launching when the app key is invalid, the draft is null, or
            // isValid fails. The ad is closed before the isValid check, so it closes even when
            // that check fails.
            if (!SdkEntry.appKeyIsInvalid(context) && short != null) {
                AdManager.closeAd(context)
                if (short.isValid(context)) {
                    AgentEvent.report("draft_operate")
                    // Both the type and the class must match: a type 2 draft that is not a
                    // ShortTemplateImp falls through to EditActivity.
                    if (short.type == 2 && short is ShortTemplateImp) {
                        TemplateEditActivity.launchDraft(context, short.id, requestCode)
                    } else if (short.type == 3 && short is ShortBatchImp) {
                        BatchEditActivity.startWithId(context, short.id)
                    } else {
                        val intent = Intent(context, EditActivity::class.java)
                        intent.putExtra("intent_extra_short_id", short.id)
                        if (short.type == 1) {
                            intent.putExtra("intent_extra_scene_source", 2)
                        }
                        // A context that is not an Activity cannot start an activity for a result
                        // and needs FLAG_ACTIVITY_NEW_TASK to start one at all, so it gets a plain
                        // launch in a new task.
                        if (context is Activity) {
                            context.startActivityForResult(intent, requestCode)
                            context.overridePendingTransition(0, 0)
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        }
                    }
                    return true
                }
            }
            return false
        }
    }
}
