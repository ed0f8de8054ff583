/* Stand-in for the toolset's startup header (not the toolset's own). */
#ifndef CSTART_H
#define CSTART_H
extern int main(void);
void _start(void);
#endif
