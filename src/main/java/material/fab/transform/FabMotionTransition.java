package material.fab.transform;

/**
 * Adds nothing of its own; all behaviour comes from the superclass.
 */
public class FabMotionTransition extends c.b.b.b.p.b_2 {
}
