/*
 * Maps the app's layout resources to their binding classes and back. getDataBinder takes a layout
 * id and its inflated root view and returns the matching binding object. getLayoutId takes a root
 * view tag such as "layout/activity_guide_0" and returns a layout id. The two switches cover the
 * same 33 layouts, so any nonzero id from getLayoutId can be passed straight to getDataBinder.
 * convertBrIdToString turns a small integer id into a property name, using a fixed table in the
 * nested InnerBrLookup class. There is no instance state: every answer comes from a switch or the
 * static table, and unknown input gives null or 0 rather than an exception.
 */
package android.databinding;

import android.view.View;

/**
 * Package-private, so only code in the android.databinding package can reach these lookups; the
 * unchecked-warning suppression applies to the whole class.
 */
@SuppressWarnings("unchecked")
class DataBinderMapper {
  final static int TARGET_MIN_SDK = 15;
  /**
   * Sets no fields, so every instance answers identically and a single instance can serve all
   * lookups.
   */
  public DataBinderMapper() {
  }
  /**
   * Resolves the binding for a single-root layout by calling the static bind(view,
   * bindingComponent) of the class paired with layoutId. The view must be the root inflated from
   * that same layout, and bindingComponent is passed through unchanged. Any id without a case
   * falls out of the switch and returns null, including 0 from a failed getLayoutId lookup.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Case labels are R.layout fields, which Java requires to be compile-time constants in a
    // switch. Adding a layout means adding a case here and a matching tag case in getLayoutId, or
    // the two tables stop agreeing.
    switch(layoutId) {
                // Every branch returns a specific binding subclass typed only as ViewDataBinding,
                // so a caller that needs that subclass's own members must cast the result.
                case com.youdao.cet.R.layout.activity_daily_task: {
          return com.youdao.cet.databinding.ActivityDailyTaskBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.activity_guide: {
          return com.youdao.cet.databinding.ActivityGuideBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.activity_my_learning_data: {
          return com.youdao.cet.databinding.ActivityMyLearningDataBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.activity_player: {
          return com.youdao.cet.databinding.ActivityPlayerBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.activity_practice_collection: {
          return com.youdao.cet.databinding.ActivityPracticeCollectionBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.activity_practive_split: {
          return com.youdao.cet.databinding.ActivityPractiveSplitBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.activity_section: {
          return com.youdao.cet.databinding.ActivitySectionBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.activity_speaking_practice: {
          return com.youdao.cet.databinding.ActivitySpeakingPracticeBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.card_repe_question: {
          return com.youdao.cet.databinding.CardRepeQuestionBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.item_header_main: {
          return com.youdao.cet.databinding.ItemHeaderMainBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.item_question_card: {
          return com.youdao.cet.databinding.ItemQuestionCardBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_badge_daily: {
          return com.youdao.cet.databinding.ViewBadgeDailyBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_calendar_checker: {
          return com.youdao.cet.databinding.ViewCalendarCheckerBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_calendar_grid_item: {
          return com.youdao.cet.databinding.ViewCalendarGridItemBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_daily_task_item: {
          return com.youdao.cet.databinding.ViewDailyTaskItemBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_forum_banner: {
          return com.youdao.cet.databinding.ViewForumBannerBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_forum_channel_item: {
          return com.youdao.cet.databinding.ViewForumChannelItemBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_forum_section: {
          return com.youdao.cet.databinding.ViewForumSectionBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_forum_section_item: {
          return com.youdao.cet.databinding.ViewForumSectionItemBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_forum_teacher_item: {
          return com.youdao.cet.databinding.ViewForumTeacherItemBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_forum_title_item: {
          return com.youdao.cet.databinding.ViewForumTitleItemBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_load_more: {
          return com.youdao.cet.databinding.ViewLoadMoreBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_main_header_23: {
          return com.youdao.cet.databinding.ViewMainHeader23Binding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_main_item: {
          return com.youdao.cet.databinding.ViewMainItemBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_main_new_nav_item: {
          return com.youdao.cet.databinding.ViewMainNewNavItemBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_popup_launch: {
          return com.youdao.cet.databinding.ViewPopupLaunchBinding.bind(view, bindingComponent);
        }
                // This layout id comes from the app's own R class, but its binding class is taken
                // from the ydvoicescore databinding package. Changes to this binding's fields are
                // therefore made in that package, not alongside the others.
                case com.youdao.cet.R.layout.view_record: {
          return com.youdao.ydvoicescore.databinding.ViewRecordBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_refresh_footer: {
          return com.youdao.cet.databinding.ViewRefreshFooterBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_section_item: {
          return com.youdao.cet.databinding.ViewSectionItemBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_task_popup: {
          return com.youdao.cet.databinding.ViewTaskPopupBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_task_popup_item: {
          return com.youdao.cet.databinding.ViewTaskPopupItemBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_task_progress: {
          return com.youdao.cet.databinding.ViewTaskProgressBinding.bind(view, bindingComponent);
        }
                case com.youdao.cet.R.layout.view_task_success_popup: {
          return com.youdao.cet.databinding.ViewTaskSuccessPopupBinding.bind(view, bindingComponent);
        }
          }
    // Reached for any layoutId not listed above, so callers must check for null before using the
    // result.
    return null;
  }

  /**
   * Multi-root variant: it returns null for every views array and layout id. None of the layouts
   * above can be bound through it, so callers have to use the single-view overload.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  /**
   * Turns a root view tag into a layout id. The tag is hashed with String.hashCode, the switch
   * jumps to the case with that hash, and equals then confirms the full text. A different string
   * that happens to share the hash fails equals, breaks, and ends at return 0.
   */
  int getLayoutId(String tag) {
    // A null tag cannot be hashed, so it is answered with 0 before hashCode is called. The same 0
    // is returned for any unrecognised tag, and getDataBinder has no case for it.
    if (tag == null) {
      return 0;
    }
    // Each case label is the hashCode of the exact tag string checked inside it. Renaming a tag
    // means updating the label and the string together; otherwise the case can never match.
    final int code = tag.hashCode();
    switch(code) {
                case -2017991860: {
          // For example, "layout/view_popup_launch_0" lands here and returns
          // R.layout.view_popup_launch. "layout/view_popup_launch_1" matches no case's string and
          // yields 0, because only tags with the _0 suffix are listed.
          if(tag.equals("layout/view_popup_launch_0")) {
                                return com.youdao.cet.R.layout.view_popup_launch;
                                    }
          // Breaking instead of returning sends a hash collision to the final return 0, rather
          // than letting it fall into the next case's check.
          break;
        }
                case -1991639321: {
          // Tags map one to one onto layout names: the text between "layout/" and "_0" is the
          // R.layout field that is returned.
          if(tag.equals("layout/activity_daily_task_0")) {
                                return com.youdao.cet.R.layout.activity_daily_task;
                                    }
          break;
        }
                case -1847256432: {
          if(tag.equals("layout/view_main_new_nav_item_0")) {
                                return com.youdao.cet.R.layout.view_main_new_nav_item;
                                    }
          break;
        }
                case -1845120292: {
          if(tag.equals("layout/view_task_popup_item_0")) {
                                return com.youdao.cet.R.layout.view_task_popup_item;
                                    }
          break;
        }
                case -1751261154: {
          if(tag.equals("layout/view_forum_title_item_0")) {
                                return com.youdao.cet.R.layout.view_forum_title_item;
                                    }
          break;
        }
                case -1708733485: {
          if(tag.equals("layout/view_main_header_23_0")) {
                                return com.youdao.cet.R.layout.view_main_header_23;
                                    }
          break;
        }
                case -1692197437: {
          if(tag.equals("layout/view_task_progress_0")) {
                                return com.youdao.cet.R.layout.view_task_progress;
                                    }
          break;
        }
                case -1558989659: {
          if(tag.equals("layout/view_refresh_footer_0")) {
                                return com.youdao.cet.R.layout.view_refresh_footer;
                                    }
          break;
        }
                case -1369845104: {
          if(tag.equals("layout/activity_speaking_practice_0")) {
                                return com.youdao.cet.R.layout.activity_speaking_practice;
                                    }
          break;
        }
                case -1237009124: {
          if(tag.equals("layout/view_task_success_popup_0")) {
                                return com.youdao.cet.R.layout.view_task_success_popup;
                                    }
          break;
        }
                case -919800237: {
          if(tag.equals("layout/view_forum_channel_item_0")) {
                                return com.youdao.cet.R.layout.view_forum_channel_item;
                                    }
          break;
        }
                case -882965741: {
          if(tag.equals("layout/view_section_item_0")) {
                                return com.youdao.cet.R.layout.view_section_item;
                                    }
          break;
        }
                case -858235984: {
          if(tag.equals("layout/view_forum_banner_0")) {
                                return com.youdao.cet.R.layout.view_forum_banner;
                                    }
          break;
        }
                case -206318910: {
          if(tag.equals("layout/activity_guide_0")) {
                                return com.youdao.cet.R.layout.activity_guide;
                                    }
          break;
        }
                case -187853357: {
          if(tag.equals("layout/item_question_card_0")) {
                                return com.youdao.cet.R.layout.item_question_card;
                                    }
          break;
        }
                case -161647132: {
          if(tag.equals("layout/card_repe_question_0")) {
                                return com.youdao.cet.R.layout.card_repe_question;
                                    }
          break;
        }
                case -151069451: {
          if(tag.equals("layout/view_main_item_0")) {
                                return com.youdao.cet.R.layout.view_main_item;
                                    }
          break;
        }
                case 91308611: {
          if(tag.equals("layout/view_daily_task_item_0")) {
                                return com.youdao.cet.R.layout.view_daily_task_item;
                                    }
          break;
        }
                case 161543671: {
          // view_record's tag resolves to the app's own R.layout.view_record. That is the same id
          // for which getDataBinder takes its binding from the ydvoicescore package.
          if(tag.equals("layout/view_record_0")) {
                                return com.youdao.cet.R.layout.view_record;
                                    }
          break;
        }
                case 181597155: {
          if(tag.equals("layout/view_forum_section_0")) {
                                return com.youdao.cet.R.layout.view_forum_section;
                                    }
          break;
        }
                case 226123176: {
          if(tag.equals("layout/activity_practice_collection_0")) {
                                return com.youdao.cet.R.layout.activity_practice_collection;
                                    }
          break;
        }
                case 298387028: {
          if(tag.equals("layout/activity_my_learning_data_0")) {
                                return com.youdao.cet.R.layout.activity_my_learning_data;
                                    }
          break;
        }
                case 331471082: {
          if(tag.equals("layout/view_load_more_0")) {
                                return com.youdao.cet.R.layout.view_load_more;
                                    }
          break;
        }
                case 515143761: {
          if(tag.equals("layout/view_calendar_grid_item_0")) {
                                return com.youdao.cet.R.layout.view_calendar_grid_item;
                                    }
          break;
        }
                case 693456683: {
          if(tag.equals("layout/activity_section_0")) {
                                return com.youdao.cet.R.layout.activity_section;
                                    }
          break;
        }
                case 1092254173: {
          if(tag.equals("layout/activity_player_0")) {
                                return com.youdao.cet.R.layout.activity_player;
                                    }
          break;
        }
                case 1189497845: {
          if(tag.equals("layout/item_header_main_0")) {
                                return com.youdao.cet.R.layout.item_header_main;
                                    }
          break;
        }
                case 1293483668: {
          if(tag.equals("layout/view_forum_teacher_item_0")) {
                                return com.youdao.cet.R.layout.view_forum_teacher_item;
                                    }
          break;
        }
                case 1462482008: {
          if(tag.equals("layout/view_task_popup_0")) {
                                return com.youdao.cet.R.layout.view_task_popup;
                                    }
          break;
        }
                case 1470304858: {
          if(tag.equals("layout/view_calendar_checker_0")) {
                                return com.youdao.cet.R.layout.view_calendar_checker;
                                    }
          break;
        }
                case 1810380575: {
          if(tag.equals("layout/activity_practive_split_0")) {
                                return com.youdao.cet.R.layout.activity_practive_split;
                                    }
          break;
        }
                case 1913061849: {
          if(tag.equals("layout/view_badge_daily_0")) {
                                return com.youdao.cet.R.layout.view_badge_daily;
                                    }
          break;
        }
                case 2101310001: {
          if(tag.equals("layout/view_forum_section_item_0")) {
                                return com.youdao.cet.R.layout.view_forum_section_item;
                                    }
          break;
        }
          }
    // Reached for tags with an unlisted hash and for collisions that fail equals. The 0 returned
    // here has no case in getDataBinder, so chaining the two calls yields null.
    return 0;
  }

  /**
   * Maps an id to a property name by indexing InnerBrLookup.sKeys. The bounds check makes a
   * negative or too-large id return null instead of throwing ArrayIndexOutOfBoundsException. With
   * the eight entries below, localId 0 gives "_all", 3 gives "question", 7 gives "teacher" and 8
   * gives null.
   */
  String convertBrIdToString(int localId) {
    // Both bounds are checked because the id is a plain int; the upper bound reads the array's
    // length, so adding or removing a name moves the limit automatically.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
            return InnerBrLookup.sKeys[localId];
        }
    return null;
  }

    /**
     * Nested holder for the name table. Java initialises it, and so builds the array, on the first
     * access to sKeys rather than when DataBinderMapper itself is loaded.
     */
    private static class InnerBrLookup {
    /**
     * An entry's position is the id that convertBrIdToString accepts, so entries must keep their
     * order. Inserting a name in the middle shifts every id after it, and "_all" sits at index 0.
     */
    static String[] sKeys = new String[]{
            "_all"
                    ,"channel"
                    ,"greenButton"
                    ,"question"
                    ,"recording"
                    ,"result"
                    ,"section"
                    ,"teacher"
      };
  }
}
