// Stand-in for DataFixerUpper's App marker: a value of kind F holding A.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
