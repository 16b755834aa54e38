package material.fab.transform;

/**
 * Adds nothing of its own; all behaviour comes from the superclass.
 */
public class FabScrimTransition extends c.b.b.b.p.e.a_2 {
}
