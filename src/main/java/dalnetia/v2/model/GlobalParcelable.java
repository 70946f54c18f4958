package dalnetia.v2.model;

/**
 * Common base of the models read from the groupware's JSON replies.
 */
public class GlobalParcelable {
}
