/*
 * Declares no fields or methods, so instances carry no state.
 */
package cool.amazing.movieca.database;

public class DownloadDAO {
}
