package androidx.databinding;

/**
 * The app's binding component: the data binding compiler writes this interface for each build, so
 * no served jar ships it. The bindings declare no instance binding adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
