package androidx.databinding;

/**
 * The mapper DataBindingUtil creates in its static initialiser (`new DataBinderMapperImpl()`,
 * package-private constructor). The data binding compiler would generate it; here it is written by
 * hand and adds the app's mapper, whose collectDependencies() brings in the library's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private, so only DataBindingUtil, in this package, constructs it.
     */
    DataBinderMapperImpl() {
        addMapper(new app.databinding.LayoutDataBinderMapper());
    }
}
