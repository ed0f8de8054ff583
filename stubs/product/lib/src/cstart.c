/* Stand-in for the toolset's startup code (not the toolset's own). */
#include "cstart.h"

void _start(void)
{
	main();
	for (;;)
		;
}
