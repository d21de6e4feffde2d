// Stand-in for the data binding runtime: the component handed to generated bindings (this app's layouts use no binding adapters).
package android.databinding;

public interface DataBindingComponent {
}
