/*
 * Declares a public class with no fields or methods.
 */
package ps.intro.iptvupdate;

public class ApkUrlBuilder {
}
