package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment type. The build is on AndroidX, but
 * arouter-compiler 1.5.2 looks this type up by name while it reads the @Route classes and fails when
 * it is absent. Nothing uses it.
 */
public class Fragment {
}
