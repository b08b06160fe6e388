/*
 * Subclasses the library's FilePickerActivity unchanged, giving it a separate activity class.
 */
package com.melberel.repost.util;

import com.nononsenseapps.filepicker.FilePickerActivity;

public class DirectoryPickerActivityLight extends FilePickerActivity {
}
