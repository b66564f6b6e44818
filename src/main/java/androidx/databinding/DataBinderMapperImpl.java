package androidx.databinding;

/**
 * The root mapper that DataBindingUtil creates: the data binding compiler writes this class for
 * each app build, so no served jar ships it. It hands every layout to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private, so only code in androidx.databinding can create it.
     */
    DataBinderMapperImpl() {
        addMapper(new co.melrenex.pinkbird.DataBinderMapperImpl());
    }
}
