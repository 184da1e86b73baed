/*
 * Plain record of one account: host, user, password and display name.
 */
package app.playlist;

public class Account {
    public String host;
    public String user;
    public String password;
    public String name;
}
