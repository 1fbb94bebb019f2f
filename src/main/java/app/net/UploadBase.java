/*
 * Declares an empty class with no fields or methods.
 */
package app.net;

public class UploadBase {
}
