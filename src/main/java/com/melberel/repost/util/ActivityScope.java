/*
 * Declares a javax.inject scope annotation; scoped bindings get one instance per component.
 */
package com.melberel.repost.util;

import javax.inject.Scope;

@Scope
public @interface ActivityScope {
}
