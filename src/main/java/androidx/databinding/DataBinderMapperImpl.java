/*
 * Registers the app's generated mapper at construction, so the merged mapper resolves layouts
 * through it and every mapper it lists.
 */
package androidx.databinding;

/**
 * The merged mapper that DataBindingUtil instantiates by this name. It starts from the app's mapper,
 * which lists the payments plug-in's mapper and, through it, the payments SDK's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new cloud.soltatix.DataBinderMapperImpl());
  }
}
