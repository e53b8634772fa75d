/*
 * Empty class with no fields or methods of its own.
 */
package dbw.jixi.newsclient.user;

public class UserMyMenu {
}
