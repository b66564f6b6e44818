/*
 * Resolves data-binding classes for the app's layouts. A layout resource ID is first mapped
 * through INTERNAL_LAYOUT_ID_LOOKUP to a local constant from 1 to 5, then the root view's tag must
 * equal the matching "layout/<name>_0" string before the binding is constructed. LAYOUT_ID_BY_TAG
 * gives the reverse lookup from tag to layout ID, and BR_NAMES turns variable IDs back into names.
 * Layouts not registered here come back as null or 0.
 */
package co.melrenex.pinkbird;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.binding.ExpandableFormBindingImpl;
import app.binding.PeriodListBindingImpl;
import app.binding.RecyclerItemBinding;
import app.binding.SexReportBindingImpl;
import app.binding.SkuListItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local layout constants start at 1 because SparseIntArray.get returns 0 for a missing key,
   * which getDataBinder treats as an unknown layout.
   */
  private static final int LAYOUT_FRAGMENTICONCHOICENOTE = 1;

  private static final int LAYOUT_FRAGMENTME = 2;

  private static final int LAYOUT_FRAGMENTPERIODNOTEEDIT = 3;

  private static final int LAYOUT_SEXREPORTFRAGMENT = 4;

  private static final int LAYOUT_VIPFRAGMENT = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_icon_choice_note, LAYOUT_FRAGMENTICONCHOICENOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_me, LAYOUT_FRAGMENTME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_period_note_edit, LAYOUT_FRAGMENTPERIODNOTEEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sex_report_fragment, LAYOUT_SEXREPORTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vip_fragment, LAYOUT_VIPFRAGMENT);
  }

  private static final java.util.HashMap<String, Integer> LAYOUT_ID_BY_TAG = new java.util.HashMap<String, Integer>(5);

  /**
   * Names of the variable ids the bindings use (each binding class has its own inlined id).
   */
  private static final android.util.SparseArray<String> BR_NAMES = new android.util.SparseArray<String>(6);

  static {
    LAYOUT_ID_BY_TAG.put("layout/fragment_icon_choice_note_0", R.layout.fragment_icon_choice_note);
    LAYOUT_ID_BY_TAG.put("layout/fragment_me_0", R.layout.fragment_me);
    LAYOUT_ID_BY_TAG.put("layout/fragment_period_note_edit_0", R.layout.fragment_period_note_edit);
    LAYOUT_ID_BY_TAG.put("layout/sex_report_fragment_0", R.layout.sex_report_fragment);
    LAYOUT_ID_BY_TAG.put("layout/vip_fragment_0", R.layout.vip_fragment);
    BR_NAMES.put(0, "_all");
    BR_NAMES.put(1, "viewState");
    BR_NAMES.put(2, "viewModel");
    BR_NAMES.put(3, "viewModel");
    BR_NAMES.put(4, "viewModel");
    BR_NAMES.put(5, "items");
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper is the only dependency returned.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.fragment_me maps to 2, which selects the ExpandableFormBindingImpl
    // case; a layout ID not registered above gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag is an error rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its exact tag string; any other tag on the view throws
      // IllegalArgumentException naming the layout.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTICONCHOICENOTE: {
          if("layout/fragment_icon_choice_note_0".equals(tag)) {
            return new RecyclerItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_icon_choice_note is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTME: {
          if("layout/fragment_me_0".equals(tag)) {
            return new ExpandableFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_me is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPERIODNOTEEDIT: {
          if("layout/fragment_period_note_edit_0".equals(tag)) {
            return new PeriodListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_period_note_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_SEXREPORTFRAGMENT: {
          if("layout/sex_report_fragment_0".equals(tag)) {
            return new SexReportBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sex_report_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIPFRAGMENT: {
          if("layout/vip_fragment_0".equals(tag)) {
            return new SkuListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vip_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup; otherwise only the first view's tag is
    // checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The root tag is "layout/<name>_0"; an unknown or missing tag gives 0.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = LAYOUT_ID_BY_TAG.get(tag);
    // The null check guards the unboxing, so an unregistered tag gives 0 instead of a
    // NullPointerException.
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an ID that was never registered.
    return BR_NAMES.get(localId);
  }
}
