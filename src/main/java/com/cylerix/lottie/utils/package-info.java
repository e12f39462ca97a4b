/**
 * Limits use of this package to code within the same library, as checked by Android lint.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.cylerix.lottie.utils;

import androidx.annotation.RestrictTo;
