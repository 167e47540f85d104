package storage;

/**
 * Made by AppController whenever its preferences are set; it holds nothing yet.
 */
public class StorageHelper {
}
