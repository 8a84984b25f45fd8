package unnamed;

import java.util.Vector;

/**
 * Contains and works out the strategy to hold cards when playing a hand
 */
public final class HandNames {
	/**
	 * Indexed by handRank, from 0 (Jacks or Better) to 8 (Royal Flush). A handRank of -1 means the
	 * hand pays nothing and has no entry here.
	 */
	public static final String handNames[] = {"Jacks or Better", "Two Pair", "Three of a Kind", "Straight", "Flush", "Full House", "Four of a Kind", "Straight Flush", "Royal Flush"};
	/**
	 * strategyNames, holdExamples and strategyDescriptions are parallel arrays indexed by
	 * strategyIndex, from 0 (strongest) to 15 (weakest). All three must keep 16 entries in the
	 * same order.
	 */
	public static final String strategyNames[] = {"Four of a kind, straight flush, royal flush", "4 to a royal flush", "Three of a kind, straight, flush, full house", "4 to a straight flush", "Two pair", "High pair", "3 to a royal flush", "4 to a flush", "Low pair", "4 to an outside straight", "2 suited high cards", "3 to a straight flush", "2 unsuited high cards", "Suited 10/J, 10/Q, or 10/K", "One high card", "Discard everything"};
	public static final String holdExamples[] =	{"", "7d Th Jh Qh Kh", "", "5d 6d 8d 9d Js", "4d 4s Jh Js Qd", "5d 9s Qh Qs Ac", "5d 7h Jc Kc Ac", "6s 9s 2s Js 5d", "2s 6d 6s Jh 9d", "4s 5h 6d 7d Qs", "3s 9h Js Qh Ks", "4s 6h 7h 9h Ks", "5s 8h Jc Ks Ad", "3c 8s 5s Th Qh", "3s 9h 5c Tc Qs", "3s 7c 4d 9d Th"};
	public static final String strategyDescriptions[] = {
		"These are the the top three hands in poker and you should always hold all the cards to receive the payout. Often a royal flush will give an even higher payout if you have placed a maximum bet so it is important to always bet the maximum if you can afford to.",
		"If you hold 4 cards to a royal flush you should always hold them, even if your 5 card hand is a flush or a straight. This is because the royal flush has a such a high payout that it is worth taking a risk for the highest payout.",
		"These are great hands and you should always hold all the cards (or the three of a kind). The only deviation from this rule is when you hold 4 cards to a royal flush in which case it is better to hold those 4 cards as the payout for a royal flush is so high.",
		"A straight flush is only bettered by a royal flush and has a good payout. If you hold 4 cards to a straight flush you should always hold those four cards unless your hand also forms a flush or straight. A flush or straight is only worth breaking if you have 4 cards to a royal flush.",
		"This is a fairly common hand in video poker and you should hold the two pairs unless you have anything better. Unlike a single pair, the value of each pair doesn't have to be a high pair meaning that any card values can form the two pairs, not just jacks or better.",
		"This is the most common paying hand in video poker, although it only ever pays even money. The pair must be formed of two high cards (jack, queen, king or ace).",
		"If you have 3 cards to a royal flush it is best to hold those cards over other non-paying hands such as a low pair or 4 to a flush. Although the odds of getting the two remaining cards are slim the payout is so high that it is worth the risk, there is also the better chance of getting a flush or or non-flush straight.",
		"When you have four cards of the same suit it is almost always best to hold these cards. The odds of getting the remaining suit card to finish the flush are quite good as there are a possible 9 cards that can complete the hand. However, don't be tempted to hold 3 cards to flush as the odds of drawing two suited cards are too high.",
		"A low pair is any pair lower than a pair of Jacks (Ace is considered a high card). Although a low pair is not a winning hand, by holding the pair you have a good chance of drawing to three (or even four) of a kind, two pair or even a full house. A common mistake is to hold an additional high card with the low pair. As two pair pays the same with both low and high pairs,  holding the extra card just reduces the odds of improving the hand.", 
		"If you hold 4 cards to outside straight this means that that there are a possible 8 cards that can complete your straight, in this example either a 3 or 8. However, don't be tempted to hold 4 cards to an inside straight (e.g. 4s 5h 7d 8d Qh) as only 4 cards can complete an inside straight. Remember, both A234 and JQKA are inside straights as only one card can complete the straight.",
		"If your initial hand only has a number of unpaired high cards it is always best to hold the two high cards of the same suit. This way you have the chance of drawing a high pair or two pair with the more unlikely possibility of getting a flush, straight or even straight flush.",
		"Although unlikely, if you have 3 cards to a straight flush it is best to hold onto these as the payout for a straight flush is so high and there is also the possibility of drawing a flush or straight. 3 cards to a royal flush is an even better hand to hold and is preferable to 4 cards to a flush!",
		"A very common initial hand, where it is always best to hold 2 high cards, even better if they are suited. The aim will be to draw to pair or two pair. The reason for choosing the lower two high cards is because they have a better chance of forming a straight. Don't be tempted to hold more than two high cards though, as this will only reduce your chances of improving your hand.",
		"A weak starting hand, the reason for holding the suited ten is because of the slim probability of drawing to a royal flush. It is more probable to draw a pair or possibly a straight or flush but don't get your hopes up.",
		"Unfortunately a common opening hand but only slightly better than discarding everything. It is best to hold a single high card if you have one in the hope of drawing to a high pair or possibly two pair.",
		"Fortunately this isn't a particularly common opening hand which is just as well. Don't hold anything and hope to draw that winning hand! Don't be tempted to hold a low card just for the sake of it."
	};
	private PokerHand flushHand;
	private PokerHand tripsHand;
	private PokerHand highCards;
	private PokerHand holdCards;
	private Vector pairs;
	private Vector partialStraights;
	/**
	 * Stays -1 when the evaluated hand pays nothing.
	 */
	private int handRank = -1;
	/**
	 * Defaults to 15 (Discard everything), which is the strategy when no other one matches.
	 */
	private int strategyIndex = 15;

	/**
	 * Returns handRank, or -1 for a non-paying hand. It also returns -1 for fewer than five cards,
	 * and in that case the strategy and hold cards from the previous call are left as they were.
	 */
	public final int evaluate( PokerHand hand )
	{
		// A full hand of five cards is needed
		if ( hand.getCardCount() < 5 ) return -1;

		// Analyze all possible combinations
		analyzeHand( hand );

		// Debugging
		Assets.log("-- Stats -----------------------------------------------------------------" );
		Assets.log( "Best flush ....... " + flushHand.toString() );

		if(tripsHand.getCardCount() >= 3 )
			Assets.log( "3/4 of a Kind .... " + tripsHand.toString() );

		if ( pairs.size() > 0 )
		{
			Assets.log( "Pairs: ");

			for( int i = 0; i < pairs.size(); i++ )
			{
				PokerHand pair = (PokerHand)pairs.elementAt( i );

				Assets.log( "\t" + pair.toString() );
			}
		}

		if ( partialStraights.size() > 0 )
		{
			Assets.log( "Partial Straights:" );

			for( int i = 0; i < partialStraights.size(); i++ )
			{
				PokerHand partialStraight = (PokerHand)partialStraights.elementAt( i );

				Assets.log( "\t" + partialStraight.toString() );
			}
		}

		// Relies on every field set by analyzeHand, so it must run after it.
		chooseHoldCards(hand);

		Assets.log( "Suggested Strategy: " + strategyNames[strategyIndex]);
		Assets.log( "Hold Cards : " + holdCards.toString() );

		return handRank;
	}

	/**
	 * Analyze the hand to find the best flush; three or four of a kind; pairs; the high cards; and all partial straights.
	 *
	 * @param hand The cards a player has been dealt
	 */
	private void analyzeHand( PokerHand hand )
	{
		flushHand = filterMostCommonSuit( hand );
		tripsHand = findOfAKind(hand);
		// findPairs only counts groups of exactly two, so the cards of a three of a kind never
		// form a pair. A pair next to three of a kind is therefore a full house.
		pairs = findPairs( hand );
		partialStraights = findPartialStraights( hand );

		// An ace has rank 1, so high cards are ranks 11 to 13 plus rank 1.
		highCards = new PokerHand();

		for( int i = 0; i < hand.getCardCount(); i++ )
		{
			Card card = hand.getSortedCard(i);

			if ( card.rank >= 11 || card.rank == 1 )		// jack, queen, king, ace
				highCards.addCard(card);
		}

		// Reset because the same object is reused for each hand.
		handRank = -1;

		// The checks run from highest to lowest payout. Each one relies on the stronger ones above
		// having failed; for example, a straight flush must be caught before the plain flush and
		// straight tests.
		if ( hand.straight && hand.sameSuit )
		{
			if ( hand.straightLow == 10 )
				handRank = 8; // Royal Flush
			else
				handRank = 7; // Straight Flush
		}
		else if ( tripsHand.getCardCount() == 4 )
			handRank = 6; // Four-of-a-Kind
		else if ( tripsHand.getCardCount() == 3 && pairs.size() >= 1 )
			handRank = 5; // Full House
		else if ( hand.sameSuit )
			handRank = 4; // Flush
		else if ( hand.straight )
			handRank = 3; // Straight
		else if ( tripsHand.getCardCount() == 3 )
			handRank = 2; // Three of a Kind
		else if ( pairs.size() >= 2 )
			handRank = 1; // Two Pair
		else if ( pairs.size() > 0 )
		{
			// Only one pair can be left here, since two or more pairs already gave Two Pair.
			PokerHand pair = (PokerHand)pairs.firstElement();
			int rank = pair.getSortedCard(0).rank;

			if ( rank >= 11 || rank == 1 )
				handRank = 0; // High Pair
		}
	}

	/**
	 * Follows a detirmined strategy to see which cards to hold
	 */
	private void chooseHoldCards( PokerHand hand )
	{
		// Strategies are tried from weakest (15) to strongest (0). Each match clears and
		// overwrites holdCards, so the last match, the strongest, wins. Moving a block changes its
		// priority.
		strategyIndex = 15;

		holdCards = new PokerHand();

		if ( highCards.getCardCount() > 0 )
		{
			holdCards.clear();
			holdCards.addCard(highCards.getLowestCard());
			strategyIndex = 14;
		}

		//----------------------------
		// Strategy: Suited 10/J, 10/Q, or 10/K
		//----------------------------

		for( int suit = 0; suit < 4; suit++ )
			if ( hand.hasCard( 10, suit ) )
				if ( hand.hasCard( 11, suit ) || hand.hasCard( 12, suit ) || hand.hasCard( 13, suit ) )
				{
					// The break ends only the suit loop. Suits are tried 0 to 3, and the first
					// suit with a ten plus a suited J, Q or K wins, preferring J, then Q, then K.
					holdCards.clear();
					holdCards.addCard( new Card( 10, suit ) );

					if ( hand.hasCard( 11, suit ) )
						holdCards.addCard( new Card( 11, suit ) );
					else if ( hand.hasCard( 12, suit ) )
						holdCards.addCard( new Card( 12, suit ) );
					else if ( hand.hasCard( 13, suit ) )
						holdCards.addCard( new Card( 13, suit ) );

					strategyIndex = 13;
					break;
				}

		//----------------------------
		// Strategy: 2 unsuited high cards
		//----------------------------

		if ( highCards.getCardCount() >= 2 )
		{
			holdCards.clear();
			// The first two high cards in the hand's sorted order.
			holdCards.addCard( highCards.getSortedCard(0) );
			holdCards.addCard( highCards.getSortedCard(1) );
			strategyIndex = 12;
		}

		//----------------------------
		// Strategy: 3 to a straight flush
		//----------------------------

		for( int i = 0; i < partialStraights.size(); i++ )
		{
			// Any same-suited partial of three or more cards matches. Four to a straight flush
			// also lands here until strategy 3 replaces it.
			PokerHand partialStraight = (PokerHand)partialStraights.elementAt(i);

			if ( partialStraight.sameSuit )
			{
				holdCards.clear();
				holdCards.addAll( partialStraight );
				strategyIndex = 11;
				break;
			}
		}

		//----------------------------
		// Strategy: 2 suited high cards
		//----------------------------

		for( int i = 0; i < highCards.getCardCount(); i++ )
		{
			// The break leaves only the inner loop, so every i with a suited partner overwrites
			// the hold. The result is the last such i, paired with its first suited partner.
			Card iCard = highCards.getSortedCard(i);

			for( int j = 0; j < highCards.getCardCount(); j++ )
			{
				if ( j != i )
				{
					Card jCard = highCards.getSortedCard(j);

					if ( jCard.suit == iCard.suit )
					{
						strategyIndex = 10;
						holdCards.clear();
						holdCards.addCard( iCard );
						holdCards.addCard( jCard );
						break;
					}
				}
			}
		}

		//----------------------------
		// Strategy: 4 to an outside straight
		//----------------------------

		for( int i = 0; i < partialStraights.size(); i++ )
		{
			PokerHand partialStraight = (PokerHand)partialStraights.elementAt(i);

			// Only four-card partials flagged as straight whose straightLow is between 2 and 10
			// qualify.
			if ( partialStraight.straight && partialStraight.getCardCount() == 4 &&
				partialStraight.straightLow >= 2 && partialStraight.straightLow <= 10 )
			{
				holdCards.clear();
				holdCards.addAll( partialStraight );
				strategyIndex = 9;
				break;
			}
		}

		//----------------------------
		// Strategy: Low pair
		//----------------------------

		if ( pairs.size() > 0 )
		{
			// Any pair counts here. High pair, tried later, replaces it when the pair is jacks or
			// better.
			PokerHand pair = (PokerHand)pairs.firstElement();
			holdCards.clear();
			holdCards.addAll( pair );
			strategyIndex = 8;
		}

		//----------------------------
		// Strategy: 4 to a flush
		//----------------------------

		if ( flushHand.getCardCount() >= 4 )
		{
			// flushHand holds every card of the most common suit, so a five-card flush also
			// matches and all five are held.
			holdCards.clear();
			holdCards.addAll( flushHand );
			strategyIndex = 7;
		}

		//----------------------------
		// Strategy: 3 to a royal flush
		//----------------------------

		for( int i = 0; i < partialStraights.size(); i++ )
		{
			PokerHand partialStraight = (PokerHand)partialStraights.elementAt(i);

			// Needs exactly three cards. The break ends only the suit loop, so the last qualifying
			// partial wins.
			if ( partialStraight.getCardCount() == 3 && partialStraight.sameSuit )
			{
				for( int suit = 0; suit < 4; suit++ )
				{
					// The ten, jack, queen, king and ace (rank 1) of one suit.
					PokerHand royalFlush = new PokerHand();
					royalFlush.addCard( new Card( 10, suit ));
					royalFlush.addCard( new Card( 11, suit ));
					royalFlush.addCard( new Card( 12, suit ));
					royalFlush.addCard( new Card( 13, suit ));
					royalFlush.addCard( new Card( 1, suit ));

					if ( royalFlush.containsAll( partialStraight ) )
					{
						holdCards.clear();
						holdCards.addAll( partialStraight );
						strategyIndex = 6;
						break;
					}
				}
			}
		}

		//----------------------------
		// Strategy: High pair
		//----------------------------

		for( int i = 0; i < pairs.size(); i++ )
		{
			PokerHand pair = (PokerHand)pairs.elementAt(i);

			// Both cards of a pair share a rank, so the lowest card's rank is the pair's rank.
			if ( pair.getLowestCard().rank >= 11 || pair.getLowestCard().rank == 1 )
			{
				holdCards.clear();
				holdCards.addAll( pair );
				strategyIndex = 5;
				break;
			}
		}

		//----------------------------
		// Strategy: Two pair
		//----------------------------

		if ( pairs.size() >= 2 )
		{
			holdCards.clear();
			// A five-card hand holds at most two pairs.
			holdCards.addAll( (PokerHand)pairs.elementAt(0) );
			holdCards.addAll( (PokerHand)pairs.elementAt(1) );
			strategyIndex = 4;
		}

		//----------------------------
		// Strategy: 4 to a straight flush
		//----------------------------

		for( int i = 0; i < partialStraights.size(); i++ )
		{
			PokerHand partialStraight = (PokerHand)partialStraights.elementAt(i);

			if ( partialStraight.getCardCount() >= 4 && partialStraight.sameSuit )
			{
				holdCards.clear();
				holdCards.addAll( partialStraight );
				strategyIndex = 3;
				break;
			}
		}

		//----------------------------
		// Strategy: Three of a kind, straight, flush, full house
		//----------------------------

		if ( handRank == 2 || handRank == 3 || handRank == 4 || handRank == 5 )
		{
			// Three of a kind keeps only the matching cards, while a straight, flush or full house
			// keeps all five. Four to a royal flush, tried next, still overrides these.
			holdCards.clear();
			holdCards.addAll( handRank == 2 ? tripsHand : hand );
			strategyIndex = 2;
		}

		//----------------------------
		// Strategy: 4 to a royal flush
		//----------------------------

		for( int i = 0; i < partialStraights.size(); i++ )
		{
			PokerHand partialStraight = (PokerHand)partialStraights.elementAt(i);

			if ( partialStraight.getCardCount() >= 4 && partialStraight.sameSuit )
			{
				for( int suit = 0; suit < 4; suit++ )
				{
					PokerHand royalFlush = new PokerHand();
					royalFlush.addCard( new Card( 10, suit ));
					royalFlush.addCard( new Card( 11, suit ));
					royalFlush.addCard( new Card( 12, suit ));
					royalFlush.addCard( new Card( 13, suit ));
					royalFlush.addCard( new Card( 1, suit ));

					if ( royalFlush.containsAll( partialStraight ) )
					{
						holdCards.clear();
						holdCards.addAll( partialStraight );
						strategyIndex = 1;
						break;
					}
				}
			}
		}

		//----------------------------
		// Strategy: Four of a kind, straight flush, royal flush
		//----------------------------

		if ( handRank == 6 || handRank == 7 || handRank == 8 )
		{
			holdCards.clear();
			// Four of a kind keeps only the four matching cards, while a straight or royal flush
			// keeps all five.
			holdCards.addAll( handRank == 6 ? tripsHand : hand );
			strategyIndex = 0;
		}
	}

	/**
	 * Returns the cards of the suit that appears most often. The suit codes are 0 clubs, 1
	 * diamonds, 2 hearts and 3 spades.
	 */
	private static PokerHand filterMostCommonSuit( PokerHand hand )
	{
		// Find the suit that we have the most of
		int clubs = 0, spades = 0, diamonds = 0, hearts = 0;

		PokerHand flushHand = new PokerHand();

		for( int index = 0; index < hand.getCardCount(); index++ )
		{
			switch ( hand.getSortedCard(index).suit )
			{
				case 0:
					clubs++;
					break;
				case 1:
					diamonds++;
					break;
				case 2:
					hearts++;
					break;
				case 3:
					spades++;
					break;
			}
		}

		// Ties go to clubs, then spades, then diamonds, and hearts only when it alone leads. For
		// example, 2 spades, 2 hearts and 1 club give spades.
		int mostCommonSuit = 2;

		if ( clubs >= spades && clubs >= diamonds && clubs >= hearts)
			mostCommonSuit = 0;
		else if ( spades >= clubs && spades >= diamonds && spades >= hearts)
			mostCommonSuit = 3;
		else if ( diamonds >= clubs && diamonds >= spades && diamonds >= hearts)
			mostCommonSuit = 1;

		for( int k = 0; k < hand.getCardCount(); k++ )		// Filter all cards not of the most common suit
		{
			Card card = hand.getSortedCard(k);

			if ( card.suit == mostCommonSuit )
				flushHand.addCard( card );
		}

		return flushHand;
	}

	/**
	 * Returns the first three or four of a kind found in the hand, or an empty hand if there is none
	 */
	private static PokerHand findOfAKind( PokerHand hand )
	{
		PokerHand potential = new PokerHand();
		PokerHand best = null;

		for( int i = 0; i < hand.getCardCount(); i++ )
		{
			Card icard = hand.getSortedCard(i);
			potential = new PokerHand();
			potential.addCard( icard );

			for( int j = 0; j < hand.getCardCount(); j++ )
			{
				if ( j == i  ) continue;

				Card jcard = hand.getSortedCard(j);

				if ( icard.rank == jcard.rank )
					potential.addCard( jcard );
			}

			// Five cards can hold only one group of three or more, so stopping at the first is
			// enough. A full house yields its three.
			if ( potential.getCardCount() >= 3 )
			{
				best = potential;
				break;
			}
		}

		if ( best == null )
			best = new PokerHand();

		return best;
	}

	/**
	 * Returns every pair (exactly two cards of the same rank) found in the hand
	 */
	private static Vector findPairs( PokerHand hand )
	{
		Vector pairs =  new Vector();

		PokerHand potential;

		PokerHand cards = hand.copy();

		for( int i = 0; i < cards.getCardCount(); i++ )
		{
			Card icard = cards.getSortedCard(i);
			potential = new PokerHand();
			potential.addCard( icard );

			for( int j = 0; j < cards.getCardCount(); j++ )
			{
				if ( j == i  ) continue;

				Card jcard = cards.getSortedCard(j);

				if ( icard.rank == jcard.rank )
					potential.addCard( jcard );
			}

			// Exactly two cards, so three or four of a kind give no pair. Example: for 3 3 5 5 9,
			// the threes are removed, leaving 5 5 9, and i=1 lands on the second five, which still
			// finds its match.
			if ( potential.getCardCount() == 2 )
			{
				pairs.addElement( potential );

				// Remove those two matching cards so the same pair isn't added twice
				// (i.e. when checking subsequent cards in the list until either the next matching pair or end of list is reached)
				for( int j = 0; j < potential.getCardCount(); j++ )
					cards.removeCard( potential.getSortedCard(j) );
			}
		}

		return pairs;
	}

	/**
	 * Finds every group of at least three cards of different ranks that fit within the same five card straight
	 */
	private static Vector findPartialStraights( PokerHand hand )
	{
		Vector partials = new Vector();
		PokerHand partial;

		// Ten rank windows, from A-2-3-4-5 up to 10-J-Q-K-A.
		for( int i = 1; i < 11; i++ )		// low is 1 (ace), high is 10 (ten)
		{
			PokerHand straight = new PokerHand();

			// Only the ranks of this straight are compared, the suit is irrelevant
			for( int j = 0; j < 5; j++ )
			{
				// Suit 2 is arbitrary, because the window is only tested through hasRank.
				if ( i + j == 14 )		// Ace counts as high above the king
					straight.addCard( new Card(1, 2) );
				else
					straight.addCard( new Card(i + j, 2) );
			}

			partial = new PokerHand();

			for( int k = 0; k < hand.getCardCount(); k++ )
			{
				Card card = hand.getSortedCard(k);

				// One card per rank, so a pair adds only one card. Example: 5 6 7 8 K gives 5-6-7,
				// 5-6-7-8 twice and 6-7-8, so partials overlap and repeat.
				if ( straight.hasRank(card.rank) && !partial.hasRank(card.rank) )
					partial.addCard( card );
			}

			if ( partial.getCardCount() >= 3 )
				partials.addElement( partial );
		}

		return partials;
	}

	/**
	 * Gets the strategy that was followed when searching for cards to hold
	 */
	public final String getStrategy() {
		return strategyNames[strategyIndex];
	}

	/**
	 * Gets a desription of the strategy that was followed
	 */
	public final String getDescription() {
		return strategyDescriptions[strategyIndex];
	}

	public final String getHoldExample() {
		return holdExamples[strategyIndex];
	}

	/**
	 * Search through the starting hand and find the positions of the cards that should be held
	 */
	public final int[] getHoldPositions( PokerHand hand )
	{
		// Parse out every needed card from the hand
		int[] holdCardPositions = new int[holdCards.getCardCount()];

		// Call only after evaluate on this same hand; positions follow holdCards' sorted order.
		// The suited-ten strategy holds new Card objects, so indexOf has to find those by rank
		// and suit.
		for( int i = 0; i < holdCardPositions.length; i++ )
			holdCardPositions[i] = hand.indexOf( holdCards.getSortedCard(i));

		return holdCardPositions;
	}

	/**
	 * Returns a boolean saying weather or not any cards to hold have been choosen.
	 */
	public final boolean hasHoldCards() {
		// Empty exactly when Discard everything was chosen.
		if (holdCards.getCardCount() > 0)
			return true;

		return false;
	}
}
